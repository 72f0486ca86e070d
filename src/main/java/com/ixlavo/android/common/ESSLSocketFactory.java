/*
 * Supplies TLS sockets to the Apache HTTP client's connection layer by wrapping a javax.net.ssl
 * SSLSocketFactory. That factory is either built from an SSLContext initialised with optional key
 * and trust stores, or taken as given. Sockets this class creates itself have their enabled
 * protocols limited to TLSv1.2 and TLSv1.3, and connected or layered sockets are checked against
 * the current hostname verifier. That verifier starts as the browser-compatible one and can be
 * replaced through setHostnameVerifier. connectSocket binds, resolves, connects and then verifies,
 * closing the socket if verification throws, while a shared default instance wraps the platform's
 * default HTTPS socket factory.
 */
package com.ixlavo.android.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 用于Https协议的socketFactory。
 */
public class ESSLSocketFactory implements LayeredSocketFactory
{
    
    /**
     * Protocol names for SSLContext.getInstance; TLS is also the fallback whenever a constructor
     * receives a null algorithm.
     */
    public static final String TLS = "TLS";
    public static final String SSL = "SSL";
    public static final String SSLV2 = "SSLv2";
    
    /**
     * Shared verifier instances to pass to setHostnameVerifier: the first accepts every host name,
     * the second is the default given to hostnameVerifier below, and the third applies Apache's
     * strict matching.
     */
    public static final X509HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER= new AllowAllHostnameVerifier();
    public static final X509HostnameVerifier BROWSER_COMPATIBLE_HOSTNAME_VERIFIER= new BrowserCompatHostnameVerifier();
    public static final X509HostnameVerifier STRICT_HOSTNAME_VERIFIER= new StrictHostnameVerifier();
    
    /**
     * Null when the instance wraps an existing factory (the SSLSocketFactory constructor and the
     * default instance); otherwise the context that socketFactory was taken from.
     */
    private final SSLContext sslContext;
    private final SSLSocketFactory socketFactory;
    /**
     * Optional resolver used by connectSocket; when null the host name goes straight into
     * InetSocketAddress.
     */
    private final HostNameResolver hostNameResolver;
    /**
     * Built during class initialisation by the private constructor, so it wraps whatever default
     * HttpsURLConnection factory exists at that moment.
     */
    private static final ESSLSocketFactory defaultInstance = new ESSLSocketFactory();
    
    /**
     * Returns the same shared instance on every call, so changing its verifier affects every
     * caller.
     */
    public static ESSLSocketFactory getSocketFactory()
    {
        return defaultInstance;
    }
    
    
    /**
     * Consulted after each connectSocket and layered createSocket; never null, because the setter
     * rejects null.
     */
    private X509HostnameVerifier hostnameVerifier= BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    /**
     * 使用自定义的密钥来创建一个实例，
     * 这种情况下要调用{@code setHostnameVerifier}
     * @param algorithm--协议的名字
     * @param keyStore--密钥
     * @param keyStorePassword--密码
     * @param trustStore--信任密钥
     * @param random--随机数
     * @param nameResolver--主机名解析器
     */
    public ESSLSocketFactory(
            final String algorithm,
            final KeyStore keyStore,
            final String keyStorePassword,
            final KeyStore trustStore,
            final SecureRandom random,
            final HostNameResolver nameResolver
            )throws NoSuchAlgorithmException,KeyManagementException,KeyStoreException,UnrecoverableKeyException{
        super();
        // Key managers present this side's certificate when the server asks for one; a null store
        // leaves null, which SSLContext.init treats as the default managers.
        final KeyManager[] keymanagers=keyStore!=null?createKeyManagers(keyStore , keyStorePassword):null;
        final TrustManager[] trustmanagers=trustStore!=null?createTrustManagers(trustStore):null;
        // A null algorithm falls back to TLS; an unknown name throws NoSuchAlgorithmException.
        this.sslContext=SSLContext.getInstance(algorithm!=null?algorithm:TLS);
        // init must run before getSocketFactory; a null random makes the context use its default
        // SecureRandom.
        this.sslContext.init(keymanagers, trustmanagers, random);
        this.socketFactory=this.sslContext.getSocketFactory();
        this.hostNameResolver = nameResolver;
    }

    public ESSLSocketFactory(
            final KeyStore keyStore,
            final String keyStorePassword,
            final KeyStore trustStore
            )throws NoSuchAlgorithmException,KeyManagementException,KeyStoreException,UnrecoverableKeyException{
        // Same as the full constructor with TLS, default randomness and no custom resolver.
        this(TLS, keyStore, keyStorePassword, trustStore, null, null);
    }

    public ESSLSocketFactory(
            final KeyStore keyStore,
            final String keyStorePassword
            )throws NoSuchAlgorithmException,KeyManagementException,KeyStoreException,UnrecoverableKeyException{
        // Client certificate from keyStore; peers are checked against the platform's default trust
        // managers.
        this(TLS, keyStore, keyStorePassword, null, null, null);
    }

    public ESSLSocketFactory(
            final KeyStore trustStore
            )throws NoSuchAlgorithmException,KeyManagementException,KeyStoreException,UnrecoverableKeyException{
        // Custom trust only; no client certificate is offered.
        this(TLS, null, null, trustStore, null, null);
    }

    /**
     * Wraps an already configured factory as given; no context or resolver is kept.
     */
    public ESSLSocketFactory(
            final SSLSocketFactory socketFactory
            ){
        super();
        this.sslContext=null;
        this.socketFactory=socketFactory;
        this.hostNameResolver = null;
    }
    
    private ESSLSocketFactory(){
        super();
        this.sslContext=null;
        this.socketFactory=HttpsURLConnection.getDefaultSSLSocketFactory();
        this.hostNameResolver = null;
    }

    /**
     * Uses the platform's default key manager algorithm; the password also unlocks the private
     * keys in the store, and a null password is passed as null.
     */
    private static KeyManager[] createKeyManagers(final KeyStore keyStore,final String password)throws KeyStoreException,NoSuchAlgorithmException,UnrecoverableKeyException{
        if(keyStore==null){
            throw new IllegalArgumentException("Keystore may not be null");
        }
        KeyManagerFactory kmfactory=KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmfactory.init(keyStore, password!=null?password.toCharArray():null);
        return kmfactory.getKeyManagers();
    }

    /**
     * Uses the platform's default algorithm, so the resulting context trusts peers whose chains
     * lead to entries in this store.
     */
    private static TrustManager[] createTrustManagers(final KeyStore keyStore)throws KeyStoreException, NoSuchAlgorithmException{
        if(keyStore==null){
            throw new IllegalArgumentException("Keystore may not be null");
        }
        TrustManagerFactory tmfactory=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmfactory.init(keyStore);
        return tmfactory.getTrustManagers();
    }

    /**
     * Returns an unconnected socket; connectSocket later binds and connects it.
     */
    public Socket createSocket()throws IOException{
        SSLSocket sslsock=(SSLSocket)this.socketFactory.createSocket();
        final String[] protocols=new String[]{"TLSv1.2","TLSv1.3"};
        sslsock.setEnabledProtocols(protocols);
        return sslsock;
    }

    /**
     * A socket passed in must be an SSLSocket, or the cast below throws ClassCastException; the
     * returned socket is connected, timed and hostname-checked.
     */
    public Socket connectSocket(final Socket socket,final String host,final int port,
            final InetAddress localAddress,final int localPort,
            final HttpParams params
            )throws IOException{
        if(host==null){
            throw new IllegalArgumentException("Target host may not be null.");
        }
        if(params==null){
            throw new IllegalArgumentException("Parameters may not be null.");
        }
        SSLSocket sslsock=(SSLSocket) (socket!=null?socket:createSocket());
        // Binds only when a local address or a positive port was requested; for example, an
        // address with localPort -1 binds to that address on a system-chosen port.
        if((localAddress!=null)||(localPort>0)){
            // we need to bind explicitly
            int bindPort=localPort>0?localPort:0;
            InetSocketAddress isa=new InetSocketAddress(localAddress,bindPort);
            sslsock.bind(isa);
        }
        // Both values come from params; 0 means no timeout for connect and for reads.
        int connTimeout=HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout=HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress;
        // With a resolver, its address is used directly; without one, InetSocketAddress looks the
        // name up itself.
        if(this.hostNameResolver!=null){
            remoteAddress=new InetSocketAddress(this.hostNameResolver.resolve(host),port);
        }else{
            remoteAddress=new InetSocketAddress(host,port);
        }
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        try{
            // The original host name is checked, not the resolved address, so the certificate must
            // name the host the caller asked for; the verifier may drive the handshake to get the
            // session.
            this.hostnameVerifier.verify(host, sslsock);
            return sslsock;
        }catch(IOException iox){
            // Closes before rethrowing so a rejected connection is not left open; errors from
            // close are dropped so the verification error reaches the caller.
            try{
                sslsock.close();
            }catch(Exception x){ /*ignore*/ }
            throw iox;
        }
    }

    /**
     * Either returns true or throws; any open SSLSocket counts as secure.
     */
    public boolean isSecure(Socket sock)throws IllegalArgumentException{
        if(sock==null){
            throw new IllegalArgumentException("Socket may not be null.");
        }
        // This instanceof check is in line with createSocket() above.
        if(!(sock instanceof SSLSocket)){
            throw new IllegalArgumentException("Socket not created by this factory.");
        }
        // This check is performed last since it calls the argument object.
        if(sock.isClosed()){
            throw new IllegalArgumentException("Socket is closed.");
        }
        return true;
    }

    /**
     * Layers TLS over an already connected socket, such as a proxy tunnel; autoClose decides
     * whether closing the TLS socket also closes the underlying one.
     */
    public Socket createSocket(Socket socket,String host,int port,boolean autoClose)
    throws IOException,UnknownHostException{
        SSLSocket sslSocket=(SSLSocket)this.socketFactory.createSocket(socket,host,port,autoClose);
        final String[] protocols=new String[]{"TLSv1.2","TLSv1.3"};
        sslSocket.setEnabledProtocols(protocols);
        this.hostnameVerifier.verify(host, sslSocket);
        return sslSocket;
    }

    /**
     * Rejects null so later verify calls always have a verifier.
     */
    public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier){
        if(hostnameVerifier==null){
            throw new IllegalArgumentException("Hostname verifier may not be null");
        }
        this.hostnameVerifier=hostnameVerifier;
    }

    public X509HostnameVerifier getHostnameVerifier(){
        return this.hostnameVerifier;
    }

    /**
     * Builds a context for the named protocol, or TLS when null, with the platform's default key
     * and trust managers and a new SecureRandom.
     */
    public ESSLSocketFactory(String algorithm)throws NoSuchAlgorithmException, KeyManagementException, NoSuchProviderException
    {
        super();
        this.sslContext = SSLContext.getInstance(algorithm!=null?algorithm:TLS);
        this.sslContext.init(null, null, new SecureRandom());
        this.socketFactory = this.sslContext.getSocketFactory();
        hostNameResolver = null;
    }
    
    /**
     * Sockets made directly from the returned factory do not get this class's protocol limit or
     * hostname check.
     */
    public SSLSocketFactory getSSLSocketfactory(){
        return socketFactory;
    }
}

// Stand-in for the app server's HTTPS connection: the JDK's connection to the URL does the work. With a
// client identity it trusts the certificates of the key store of setting IBMPaymentServiceKeyStore/keyStore,
// as the app server trusted its own key store.
package weblogic.net.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

/**
 * A JDK connection is opened on the first connect, stream or response-code call, and only the
 * overridden methods reach it, so getHeaderFields and getHeaderField by index keep the
 * URLConnection defaults (an empty map, null) and getResponseMessage gives null, where the app
 * server's connection returns the real headers and status text.
 */
public class HttpsURLConnection extends HttpURLConnection {

	private HttpURLConnection delegate;
	private SSLContext identity;

	public HttpsURLConnection(URL url) {
		super(url);
	}

	/** The client key and certificate chain shown in the TLS handshake. */
	public void loadLocalIdentity(Certificate[] certChain, PrivateKey privateKey) {
		try {
			char[] password = new char[0];
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(null, null);
			store.setKeyEntry("identity", privateKey, password, certChain);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			identity = SSLContext.getInstance("TLS");
			KeyStore trusted = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(PropertyManagerImpl.getInstance().getStringProperty("IBMPaymentServiceKeyStore", "keyStore"))) {
				trusted.load(in, null);
			}
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trusted);
			identity.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot use the client identity", e);
		}
	}

	@Override
	public void connect() throws IOException {
		if (delegate != null) {
			return;
		}
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		if (identity != null && c instanceof javax.net.ssl.HttpsURLConnection) {
			((javax.net.ssl.HttpsURLConnection) c).setSSLSocketFactory(identity.getSocketFactory());
		}
		c.setRequestMethod(method);
		c.setDoOutput(doOutput);
		c.setDoInput(doInput);
		c.setUseCaches(useCaches);
		c.setConnectTimeout(getConnectTimeout());
		c.setReadTimeout(getReadTimeout());
		for (Map.Entry<String, List<String>> p : getRequestProperties().entrySet()) {
			for (String v : p.getValue()) {
				c.addRequestProperty(p.getKey(), v);
			}
		}
		c.connect();
		delegate = c;
		connected = true;
	}

	@Override
	public void disconnect() {
		if (delegate != null) {
			delegate.disconnect();
		}
	}

	@Override
	public boolean usingProxy() {
		return delegate != null && delegate.usingProxy();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		connect();
		return delegate.getOutputStream();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		return delegate.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return delegate == null ? null : delegate.getErrorStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		connect();
		return delegate.getResponseCode();
	}

	@Override
	public String getHeaderField(String name) {
		try {
			connect();
		} catch (IOException e) {
			return null;
		}
		return delegate.getHeaderField(name);
	}
}

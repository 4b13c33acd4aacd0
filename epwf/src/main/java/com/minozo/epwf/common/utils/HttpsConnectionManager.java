/*
 * Sends HTTPS requests over a WebLogic HttpsURLConnection and returns the response as text, or
 * uploads and downloads an audio file, optionally presenting a client key and certificate chain
 * loaded from a JKS file. When the class loads, a static block adds the WebLogic protocol handler
 * package to a JVM-wide system property. Constructors either wrap a given connection or build one
 * from a URL and load the identity through setupConnection. Each request method sets its method
 * and timeouts, moves the body, stores the status in responseCode, falls back to the error stream
 * when the normal read fails, and disconnects at the end. The connection field is the state that
 * setConnection and the request methods share.
 */
package com.minozo.epwf.common.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import weblogic.net.http.HttpsURLConnection;

/**
 * Wraps one WebLogic HTTPS connection with a client identity. Each request method disconnects in
 * its finally block, so a connection serves one request; pass a new one to setConnection before
 * sending another.
 */
public class HttpsConnectionManager {
	/**
	 * One logger serves every instance, and all failures and timings are written to it.
	 */
	private static Log	          logger	= LogFactory.getLog(HttpsConnectionManager.class);
	
	/**
	 * Every request method uses this connection, and setConnection can replace it. It must be set
	 * before a request, because most methods call it without a null check.
	 */
	private HttpsURLConnection	connection;
	/**
	 * Holds 0 until a request stores a status.
	 */
	private int	responseCode;
	
	
	
	static {
		// Runs once, when the class is first loaded, and changes a property for the whole JVM, so
		// URLs created later anywhere in the process can use the WebLogic handlers.
		Properties sp = System.getProperties();
		
		// Install weblogic network protocol request handler.
		String wlsProtocolPkg = "weblogic.net";
		
		// The property is a '|'-separated list of package prefixes and may be unset.
		String pkg = sp.getProperty("java.protocol.handler.pkgs");
		
		// An unset property becomes "weblogic.net". A value of "sun.net" becomes
		// "sun.net|weblogic.net". Any value that already contains the substring is left as it is.
		if (pkg == null) {
			pkg = wlsProtocolPkg;
		} else if (pkg.indexOf(wlsProtocolPkg) == -1) {
			pkg = pkg + "|" + wlsProtocolPkg;
		}
		
		sp.put("java.protocol.handler.pkgs", pkg);
	}
	
	/**
	 * Uses the connection as given; no client key or certificate is loaded here.
	 */
	public HttpsConnectionManager(HttpsURLConnection connection){
		// Assumes the caller has already configured the identity and any other settings that the
		// connection needs.
		this.connection = connection;
	}
	
	/**
	 * Any failure while loading the key propagates from the constructor, so no half-configured
	 * instance escapes.
	 */
	public HttpsConnectionManager(URL url, String keyFile, String alias, String keyPassword)
	throws Exception{
		connection = new HttpsURLConnection(url);
		setupConnection(keyFile, alias, keyPassword);
	
	}
	
	/**
	 * An invalid URL string throws MalformedURLException before any connection or key file is
	 * touched.
	 */
	public HttpsConnectionManager(String urlStr, String keyFile, String alias, String keyPassword)
	throws Exception{
		URL url = new URL(urlStr);
		connection = new HttpsURLConnection(url);
		setupConnection(keyFile, alias, keyPassword);
	}
	
	/**
	 * Presents the key and certificate chain under alias as the client identity for the TLS
	 * handshake.
	 */
	private void setupConnection(String keyFile, String alias, String keyPassword)
	throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, UnrecoverableKeyException{
		// Both are declared outside the try so that the finally block can reach the stream.
		KeyStore keyStore = null;
		FileInputStream fis = null;
		try{
			// The key file must be in JKS format. A file in any other store format fails in load
			// with an IOException.
			keyStore = KeyStore.getInstance("jks");
			fis = new FileInputStream(keyFile);
			// The store is opened without a password, so only keyPassword is checked, at getKey.
			// keyPassword must not be null.
			keyStore.load(fis, null);
			// getKey returns null when the alias is absent, and a wrong keyPassword throws
			// UnrecoverableKeyException.
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, keyPassword.toCharArray());
			// Returns null when the alias has no certificate chain.
			Certificate[] certChain = keyStore.getCertificateChain(alias);
			connection.loadLocalIdentity(certChain, privateKey);
			// Caching is switched off so that responses are always fetched from the server.
			connection.setUseCaches(false);
		}catch(KeyStoreException e){
			logger.error("KeyStoreException occured", e);
			throw e;
		}catch(IOException e){
			logger.error("IOException occured", e);
			throw e;
		}finally{
			// Runs on success and failure alike so the key file is never left open.
			if(fis!=null) fis.close();
		}
	}
	
	public String post(String content) throws Exception{
		// Passes -1 for both timeouts, so the connection keeps whatever timeouts it already has.
		return this.post(content, -1, -1);
	}
	
	/**
	 * A negative timeout leaves the connection's own setting in place; the one-argument overload
	 * passes -1 for both.
	 */
	public String post(String content, int connectTimeout, int readTimeout)
	throws Exception {
		// Collects either the normal body or, on failure, the error body. Whichever was read is
		// returned.
		StringBuffer response = new StringBuffer();
		BufferedReader br = null;
		InputStreamReader isr = null;
		InputStreamReader esr = null;
		OutputStreamWriter osw = null;
		OutputStream os = null;
		InputStream is = null;
		InputStream es = null;
		try {
			
			// Used only to log the time the request took, in milliseconds.
			long friendStartTime = Calendar.getInstance().getTimeInMillis();
			
            // Timeouts must be set before getOutputStream opens the connection, or they have no
            // effect on the connect.
            if (readTimeout >= 0)									
				connection.setReadTimeout(readTimeout);			
			if (connectTimeout >= 0)									
				connection.setConnectTimeout(connectTimeout);										
						
			// Output must be enabled before getOutputStream is called.
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			os = connection.getOutputStream();
			// The writer and the readers below use the platform default charset, so the body is
			// encoded and decoded with that charset.
			osw = new OutputStreamWriter(os);
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(content);
			// Closing the writer also closes the request stream, which sends the body before the
			// response is read.
			bw.close();
			is = connection.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = null;
			while((line=br.readLine())!=null){
				// readLine drops the line terminators and each line gets a '\n' back. A body of
				// "a\r\nb" becomes "a\nb\n", and an empty body gives "".
				response.append(line).append('\n');
			}
			
			// Read after the body, so it reflects the finished exchange.
			responseCode = connection.getResponseCode();
			
			long friendEndTime = Calendar.getInstance().getTimeInMillis();
			logger.info("HTTPS POST Time: " + new Long(friendEndTime - friendStartTime ).toString() + "\n"  );
			
		} catch(Throwable e){
			// A status such as 404 or 500 makes getInputStream throw an IOException. The server's
			// error body is then read from the error stream and returned normally, so callers must
			// check getResponseCode to tell success from failure.
			BufferedReader ebr = null;
			try{
				es = connection.getErrorStream();
				if(es!=null){
					esr = new InputStreamReader(connection.getErrorStream());
					ebr = new BufferedReader(esr);
					String line = null;
					while((line=ebr.readLine())!=null){
						response.append(line).append('\n');
					}
					
					// Records the error status, for example 500, for getResponseCode.
					responseCode = connection.getResponseCode();
				}else{
					logger.error("Throwable caught while post()", e);
					// Without an error body the failure reaches the caller.
					throw new Exception(e);
				}
			} catch(Exception ex){
				logger.error("Exception occured while post()", ex);
				// Failures while reading the error body, and the wrapped original failure, leave
				// the method here after cleanup.
				throw ex;
			} finally {
				try{
					if(ebr!=null) ebr.close();
				} catch (Exception ex){
					logger.error("Exception occured while closing BufferedReader", ex);
				}
				
				try{
					if(esr!=null) esr.close();
				} catch (Exception ex){
					logger.error("Exception occured while closing InputStreamReader", ex);
				}
				
				try{
					if(es!=null) es.close();
				} catch (Exception ex){
					logger.error("Exception occured while closing InputStream", ex);
				}
			}
		} finally {
			
			try{
				if(br!=null) br.close();
			} catch (Exception ex){
				logger.error("Exception occured while closing BufferedReader", ex);
			}
			
			try{
				if(osw!=null) osw.close();
			} catch (Exception ex){
				logger.error("Exception occured while closing OutputStreamWriter", ex);
			}
			
			try{
				if(isr!=null) isr.close();
			} catch (Exception ex){
				logger.error("Exception occured while closing InputStreamReader", ex);
			}
			
			try{
				if(os!=null) os.close();
			} catch (Exception ex){
				logger.error("Exception occured while closing OutputStream", ex);
			}
			
			try{
				if(is!=null) is.close();
			} catch (Exception ex){
				logger.error("Exception occured while closing InputStream", ex);
			}
			
			// Ends the connection whatever happened above. Another request needs a new connection
			// passed to setConnection.
			connection.disconnect();
		}
		return response.toString();
	}
	
	public String get() throws Exception{
		return this.get(-1, -1);
	}
	
	/**
	 * Same timeout and error-body rules as post. The method and output flag are set before any
	 * stream is opened.
	 */
	public String get(int connectTimeout, int readTimeout) throws Exception{
		// The method and output flag are fixed before any stream is opened, because they cannot
		// change after the connection starts.
		connection.setDoOutput(false);
		connection.setRequestMethod("GET");
		BufferedReader br = null;
		StringBuffer response = new StringBuffer();
		InputStreamReader isr = null;
		InputStreamReader esr = null;
		InputStream is = null;
		InputStream es = null;
		try{
			long friendStartTime = Calendar.getInstance().getTimeInMillis();
			
            // A negative value keeps the connection's current setting.
            if (readTimeout >= 0)									
				connection.setReadTimeout(readTimeout);			
			if (connectTimeout >= 0)									
				connection.setConnectTimeout(connectTimeout);
			
			is = connection.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = null;
			while((line=br.readLine())!=null){
				response.append(line).append('\n');
			}
			// The status is read only after the body has been consumed.
			this.setResponseCode(connection.getResponseCode());
			
			long friendEndTime = Calendar.getInstance().getTimeInMillis();
			logger.info("HTTPS GET Time: " + new Long(friendEndTime - friendStartTime ).toString() + "\n"  );
		}catch(Throwable e){
			BufferedReader ebr = null;
			try{
				es = connection.getErrorStream();
				if(es!=null){
					esr = new InputStreamReader(es);
					ebr = new BufferedReader(esr);
					String line = null;
					while((line=ebr.readLine())!=null){
						response.append(line).append('\n');
					}
					
					this.setResponseCode(connection.getResponseCode());
				}else{
					logger.error("Throwable caught while get()", e);
					throw new Exception(e);
				}
			} catch (Exception ex) {
				logger.error("Exception occured while get()", ex);
				throw ex;
			} finally {
				try{
					if(ebr!=null) ebr.close();
				} catch(Exception ex){
					logger.error("Exception occured while closing BufferedReader", ex);
				}
				try{
					if(esr!=null) esr.close();
				} catch(Exception ex){
					logger.error("Exception occured while closing InputStreamReader", ex);
				}
				try{
					if(es!=null) es.close();
				} catch(Exception ex){
					logger.error("Exception occured while closing InputStream", ex);
				}
			}
		}finally{
			try{
				if(br!=null) br.close();
			} catch(Exception ex){
				logger.error("Exception occured while closing BufferedReader", ex);
			}
			try{
				if(isr!=null) isr.close();
			} catch(Exception ex){
				logger.error("Exception occured while closing InputStreamReader", ex);
			}
			try{
				if(is!=null) is.close();
			} catch(Exception ex){
				logger.error("Exception occured while closing InputStream", ex);
			}
			try{
				
				// Wrapped so that a failure while disconnecting is logged and does not replace the
				// result or the exception already on its way out.
				connection.disconnect();
			}catch(Throwable t){
				logger.error("Throwable caught while in finally block", t);
			}
		}
		return response.toString();
		
	}
	
	/**
	 * No timeouts are set here, so the connection's own settings apply. As in get and post, a
	 * failure without an error stream is thrown to the caller.
	 */
	public String sendDeleteRequest() throws Exception{
		// DELETE sends no body, so output stays off.
		connection.setDoOutput(false);
		connection.setRequestMethod("DELETE");
		BufferedReader br = null;
		StringBuffer response = new StringBuffer();
		InputStreamReader isr = null;
		InputStream is = null;
		InputStream es = null;
		try{
			
			long friendStartTime = Calendar.getInstance().getTimeInMillis();
			
			is = connection.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = null;
			if(br!=null){
				while((line=br.readLine())!=null){
					response.append(line).append('\n');
				}
				
				// The whole response body is logged at info level.
				logger.info("Response"+response.toString());
			}
			
			// The status is stored only when the body was read without error.
			this.setResponseCode(connection.getResponseCode());
			
			long friendEndTime = Calendar.getInstance().getTimeInMillis();
			logger.info("HTTPS DELETE Time: " + new Long(friendEndTime - friendStartTime ).toString() + "\n"  );
			
		}catch(Throwable e){
			// An IOException while reading the error body also reaches the caller.
			es = connection.getErrorStream();
			if(es!=null){
				isr = new InputStreamReader(es);
				br = new BufferedReader(isr);
				String line = null;
				if(br!=null){
					while((line=br.readLine())!=null){
						response.append(line).append('\n');
					}
				
					logger.info("Response"+response.toString());
				}
				
				// The error status is stored and the error body is returned as a normal result.
				this.setResponseCode(connection.getResponseCode());
			}else{
				logger.error("Throwable caught while get()", e);
				throw new Exception(e);
			}
		}finally{
			try{
				if(isr!=null) isr.close();
			}catch(Throwable t){
				logger.error("Throwable caught while in finally block", t);
			}
			try{
				if(br!=null) br.close();
			}catch(Throwable t){
				logger.error("Throwable caught while in finally block", t);
			}
			// The connection is closed before the raw streams, and each close is guarded on its
			// own so that one failure does not skip the rest.
			try{
				if(connection!=null) connection.disconnect();
			}catch(Throwable t){
				logger.error("Throwable caught while in finally block", t);
			}
			try{
				if(is!=null) is.close();
			}catch(Throwable t){
				logger.error("Throwable caught while in finally block", t);
			}
			try{
				if(es!=null) es.close();
			}catch(Throwable t){
				logger.error("Throwable caught while in finally block", t);
			}
		}
		return response.toString();
		
	}
	
	public Object delete(){
		return null;
	}
	
	public Object put(String url){
		return null;
	}
	
	public HttpsURLConnection getConnection() {
		return connection;
	}

	public void setConnection(HttpsURLConnection connection) {
		this.connection = connection;
	}

	/**
	 * Holds the status of the last request that returned a response body or an error body. Failed
	 * calls can leave an older value in place.
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Private, so only the request methods can change the stored status.
	 */
	private void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	// Post Audio File
	public int postFile(String fileName, int connectTimeout, int readTimeout)
	throws Exception {
		BufferedReader br = null;
		FileInputStream fis = null;
		// Holds the HTTP status that is returned. Any failure throws instead, so the method never
		// returns 0 after a failed request.
		int i = 0;
		DataOutputStream dataOutputStream = null;
		OutputStream os = null;
		
		try {
			
			long friendStartTime = Calendar.getInstance().getTimeInMillis();
	        if (readTimeout >= 0)									
				connection.setReadTimeout(readTimeout);			
			if (connectTimeout >= 0)									
				connection.setConnectTimeout(connectTimeout);
	        	       
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// The audio is sent as raw bytes in the body with this content type.
			connection.setRequestProperty("Content-Type", "audio/vnd.wave");
			
			File file = new File(fileName);
			// The whole file is held in memory. Its length is cast to int, so files of
			// Integer.MAX_VALUE bytes or more do not fit the array.
			byte streamData[] = new byte[(int) file.length()];
			// A missing file reports length 0, so the array is empty, and the FileInputStream
			// below then throws FileNotFoundException.
			logger.info("File Lenght :" + file.length());
								
			try{
				
				fis = new FileInputStream(file);
				fis.read(streamData);
				
				// The header matches the array size; a 44100-byte file sends "Content-Length:
				// 44100".
				connection.setRequestProperty("Content-Length", "" + streamData.length);
				
				os = connection.getOutputStream();
				dataOutputStream = new DataOutputStream(os);
				dataOutputStream.write(streamData);
				dataOutputStream.close();
				
				// The status is requested only after the data stream is closed, so the full upload
				// has been written.
				i = connection.getResponseCode();
				// getResponseCode returns error statuses such as 400 or 500 without throwing, so
				// those come back to the caller as the return value.
				logger.info("Response from IBM :" + i);
				
				long friendEndTime = Calendar.getInstance().getTimeInMillis();
				logger.info("HTTPS POST Time: " + new Long(friendEndTime - friendStartTime ).toString() + "\n"  );
				
				
			}catch (FileNotFoundException fe){
				logger.info("File Not Found.");
				// The outer catch wraps this again, so the caller gets an Exception whose cause is
				// an Exception wrapping the FileNotFoundException.
				throw new Exception(fe);
			}
			
		} catch(Throwable e){
			// Every failure, checked or not, reaches the caller wrapped in a plain Exception.
			logger.error("Throwable caught while post()", e);
			throw new Exception(e);
		} finally {
			
			try{
				if(br!=null) br.close();
			} catch (Exception ex){
				logger.error("Excpetion occured while closing BufferedReader", ex);
			}
			try{
				if(fis!=null) fis.close();
			} catch (Exception ex){
				logger.error("Excpetion occured while closing FileInputStream", ex);
			}
			try{
				if(dataOutputStream!=null) dataOutputStream.close();
			} catch (Exception ex){
				logger.error("Excpetion occured while closing DataOutputStream", ex);
			}
			try{
				if(os!=null) os.close();
			} catch (Exception ex){
				logger.error("Excpetion occured while closing OutputStream", ex);
			}
			// Disconnects after the streams are closed, on every path.
			connection.disconnect();
		}
		return i;
	}
	
	// Get Audio File
	public String getFile(String strFileName, int intFileSize) throws Exception{
		connection.setDoOutput(false);
		connection.setRequestMethod("GET");
		
		DataInputStream dataInputStream = null;
		StringBuffer response = new StringBuffer();
		
		File pFile = null;
		FileOutputStream fos = null;
		
		try{
			
			long startTime = Calendar.getInstance().getTimeInMillis();
						
			// Only printed. The buffer below is sized from intFileSize, not from this value, which
			// is -1 when the server sends no length.
			int contentLenght = connection.getContentLength();
			System.out.println("contentLenght :" + contentLenght);
	
			// The caller decides the most bytes that are kept. Anything the server sends beyond
			// intFileSize is not read, and a negative size throws, which ends in "Error".
			byte audioFileData[] = new byte[intFileSize];
			
			dataInputStream = new DataInputStream(connection.getInputStream());
			int totalRead = 0;
			int bytesRead;
			// A single read may return fewer bytes than requested, so reading continues until the
			// buffer is full or the stream ends. With intFileSize 1000 and a 600-byte body,
			// totalRead ends at 600.
			while (totalRead < audioFileData.length
					&& (bytesRead = dataInputStream.read(audioFileData, totalRead, audioFileData.length - totalRead)) != -1) {
				totalRead += bytesRead;
			}
			
			pFile = new File(strFileName);
			// An existing file at this path is overwritten. Only the bytes actually received are
			// written to it.
			fos = new FileOutputStream(pFile);
			fos.write(audioFileData, 0, totalRead);
			logger.info("File Length :" + pFile.length());
			
			// On success the result is always the single word "Success", never the data that was
			// downloaded.
			response.append("Success");
			
			// The status is stored only on the success path.
			this.setResponseCode(connection.getResponseCode());
			
			long endTime = Calendar.getInstance().getTimeInMillis();
			logger.info("HTTPS GET Time: " + new Long(endTime - startTime).toString() + "\n"  );
			
		}catch(Throwable e){
			// Failures are not rethrown; callers must check for "Error". responseCode is not
			// updated on this path.
			response.append("Error");
		} finally {
			
			try{
				if(dataInputStream!=null) dataInputStream.close();
			}catch(Exception e){
				logger.error("Exception occured while closing DataInputStream",e);
			}
			
			try{
				if(fos!=null) fos.close();
			}catch(Exception e){
				logger.error("Exception occured while closing FileOutputStream",e);
			}
			// Closes the connection after both streams, whether the download succeeded or not.
			connection.disconnect();
		}
		return response.toString();
	}
}

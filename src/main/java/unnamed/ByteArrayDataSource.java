/*
 * Wraps an in-memory byte array as a read-only activation DataSource for mail content.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource{

	private String contentType;
	
	 private byte[] data;
	  
	 final MailSender mailer;
	 
	 public ByteArrayDataSource(MailSender sender, byte[] data, String type) {
	  mailer = sender;
	  this.data = data;   
	  this.contentType = type;
	 }
	 
	 public String getContentType() {
	  // A null type falls back to the generic binary MIME type.
	  return (contentType == null) ? "application/octet-stream"
	                    : contentType;
	 }
	 
	 public InputStream getInputStream() {
	  // Each call returns a new stream starting at the first byte, so the data can be read more
	  // than once.
	  return new ByteArrayInputStream(data);
	 }
	 
	 public String getName() {
	  return "ByteArrayDataSource";
	 }
 
	 public OutputStream getOutputStream() throws IOException {
	  throw new IOException("Not Supported");
	 }
}

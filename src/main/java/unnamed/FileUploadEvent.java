/*
 * Sends a POST body for log uploads, either as an in-memory string or as a gzipped copy of a file.
 * The constructors set up a silent POST request, and setContent or setFilePath picks the mode.
 * writeBody, given the request's output stream, writes the body. parseResponse ignores the reply.
 * Only a failure in string mode saves the content through ReportLogger.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class FileUploadEvent extends BaseApi {
	private static final String TAG = FileUploadEvent.class.getName();
    
    String content;
    String filePath;
    boolean sendString;
    
    public FileUploadEvent(TaskListener taskListener) {
    	this(taskListener, null);
    }
    
    public FileUploadEvent(TaskListener taskListener, CompositeRequest parent) {
    	super(taskListener, parent);
    	request = new DefaultImageUrl();
    	post = true;
		silent = true;
		request.setMethod("POST");
    }
    
    @Override
	protected void parseResponse(JSONObject apiresult) {
    }
    
    private void saveOffline() {
    	ReportLogger.writeLog(content);
    	Logger.d(TAG, "save to offline file when send failed");
    }

	@Override
	@SuppressWarnings("resource")
	protected void writeBody(OutputStream output) {
        try {
	        if (sendString) {
	        	// The sendString flag set by setContent(true) means the string is written as it
	        	// is; the file path branch does the gzip.
	        	output.write(content.getBytes());
	        } else {
	        	// gzip the file next to it, then stream the gzipped copy
	        	File file = new File(filePath);
	        	// If the file does not exist, nothing is written and no error is raised.
	        	if (file.exists()) {
	        		int len = 0;
	        		byte[] buffer = new byte[4096];
	        		
	        		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
	        		// The copy always goes to the same path next to the source, and any older copy
	        		// there is deleted first.
	        		String newPath = filePath + ".zip";
	        		
	        		File zipfile = new File(newPath);
	        		if (zipfile.exists()) {
	        			zipfile.delete();
	        		}
	        		
	        		GZIPOutputStream gzos = null;
	        		
	        		gzos = new GZIPOutputStream(new FileOutputStream(newPath));
	    			// Copies in 4096-byte chunks until read returns -1 at end of file. Both
	    			// streams are closed before the gzip file is reopened, so its trailer is
	    			// written before it is sent.
	    			int rb = bis.read(buffer);
	    			
	    			while (rb > 0) {
	    				gzos.write(buffer, 0, rb);
	    				rb = bis.read(buffer);
	    			}
	    			
	    			gzos.flush();
	    			
	    			bis.close();
	    			gzos.close();
	    			
	    			bis = new BufferedInputStream(new FileInputStream(newPath));
	    			len = bis.read(buffer);
	    			
	    			while (len > 0) {
	    				output.write(buffer, 0, len);
	    				output.flush();
	    				
	    				len = bis.read(buffer);
	    			}
	    			
	    			bis.close();
	        	}
	        }
        } catch (IOException e) {
            e.printStackTrace();
            if (sendString) {
            	saveOffline();
        	}
        }
	}
	
	public void setContent(String content, boolean sendString) {
		this.content = content;
		this.sendString = sendString;
	}
	
	public void setFilePath(String path) {
		// Turns on compression for the request and resets sendString to false; a later setContent
		// call would switch back to string mode.
		request.setCompress(true);
		this.filePath = path;
		this.sendString = false;
	}
}

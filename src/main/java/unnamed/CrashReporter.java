/*
 * Handles uncaught exceptions by building a text report from the message, the chain of causes, the
 * exception and its stack trace. It writes the report to a timestamped file under external storage
 * and mails it through EmailReportTask on a separate thread. Once the mail thread finishes or 15
 * seconds pass, it hands the exception to the handler that was the default when the reporter was
 * built, so normal crash handling still runs.
 */
package unnamed;

import android.os.Environment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
	
	
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	public CrashReporter()
	{
		// Captured once here, so the reporter must be created before it is installed as the
		// default handler for this to hold the previous handler rather than the reporter.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	//appending cause to exception if exists recursively
	private String appendCause(Throwable e, String data)
	{
		
	
		Throwable cause = e.getCause();
		if(cause != null)
		{
			data += "Cause: "+cause+"\n \n";
			if(cause.getStackTrace().length>0)
			{
				StackTraceElement[] trace =  cause.getStackTrace();
				data += "StackTrace: \n";
				for(StackTraceElement ste : trace)
				{
					data += ste.toString()+"\n";
				}
				data += "\n \n";
				
			}
			if(cause.getCause()!=null)
			{
				
				// Each recursive call goes one level deeper, so nested causes are appended in
				// order from outermost to innermost.
				data = appendCause(cause, data);
			}
		
		}
		
		
		return data;
		
	}
	
	
	
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
	
		String data;
				
	
		
		if(e==null)
		{
			defaultHandler.uncaughtException(thread, e);
			return;
		}
		data = "BUGREPORT: \n \n";
		if(e.getMessage()!=null)
		{
			data += "Message: "+e.getMessage()+"\n \n";
		}
		
		data = appendCause(e, data);
		
		if(e.toString()!=null)
		{
			data += "Exception: "+e.toString()+"\n \n";
		}
				
		if(e.getStackTrace()!= null && e.getStackTrace().length>0)
		{
			StackTraceElement[] trace =  e.getStackTrace();
			data += "StackTrace: \n";
			for(StackTraceElement ste : trace)
			{
				data += ste.toString()+"\n";
			}
			data += "\n \n";
			
		}
		
		
		File logfile = 
			new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/ProgressTrackerCrash"
				+"/errlog"+System.currentTimeMillis()+".txt");

		
		DataOutputStream out = null;
		
		try {
			// Creates the crash directory if it is absent; a failed write is only printed, and the
			// mail is still attempted afterwards.
			logfile.getParentFile().mkdirs();
			logfile.createNewFile();
			out = new DataOutputStream(new FileOutputStream(logfile));				

			try {
				out.writeBytes(data);
			} finally {
				out.close();
			}


		}
		
		
		catch (FileNotFoundException writeError) 
		{
			writeError.printStackTrace();
		}		
		catch (IOException writeError) 
		{
			writeError.printStackTrace();
		}
		// The email is sent on a separate thread, waited for (up to 15 s) before the default
		// handler ends the process.
		final Runnable task = new EmailReportTask(this, data);
		Thread mailThread = new Thread(task);
		mailThread.start();
		try {
			mailThread.join(15000);
		} catch (InterruptedException interrupted) {
		}
		defaultHandler.uncaughtException(thread, e);

		
		
	}
	
}

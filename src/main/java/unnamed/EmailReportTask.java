/*
 * Runnable that mails a crash report text through MailSender, with the current time in the subject
 * so each report is distinct.
 */
package unnamed;

class EmailReportTask implements Runnable{

	final CrashReporter reporter;
	
	private final String data;
	
	EmailReportTask(CrashReporter reporter, String data)
	{
		this.reporter = reporter;
		this.data = data;
	}
	
   public void run() {
	   MailSender sender = new MailSender("crash-reports@mail.example", "PASSWORD_PLACEHOLDER");
		
        try {
        	
        	long time = System.currentTimeMillis();
        	sender.send("Bug report "+time, data, "crash-reports@mail.example", "crash-reports@mail.example");
		} 
        catch (Exception e) {
			
			// Send failures are only printed, so the waiting crash handler continues.
			e.printStackTrace();
		}
      
   }
}//end class EmailReportTask

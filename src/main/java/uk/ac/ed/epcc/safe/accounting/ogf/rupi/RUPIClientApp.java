/*
 * Command-line tool that sends usage records to a RUPI web service. run() warns about unset SSL
 * system properties, parses the options and builds a RUPIClient for the required URL. It then
 * applies and publishes the transport-constraint setting, and only after that publishes data. Data
 * comes from a single file, from every regular file in a directory, or from both. For each record
 * in the result, it prints the record id and its outcome.
 */
package uk.ac.ed.epcc.safe.accounting.ogf.rupi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.axis2.AxisFault;

import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.NotAuthroizedFaultMessage;
import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.ProcessingFaultMessage;
import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.RUSFaultMessage;
import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.UnspecifiedFaultMessage;
import uk.ac.ed.epcc.webapp.AppContext;
import uk.ac.ed.epcc.webapp.apps.Command;
import uk.ac.ed.epcc.webapp.apps.CommandLauncher;
import uk.ac.ed.epcc.webapp.apps.Option;
import uk.ac.ed.epcc.webapp.apps.Options;

public class RUPIClientApp implements Command{

	private static final String desc = "Publishes usage records to a RUPI web service";
	/**
	 * Every Option below is built with this shared set as its first argument, so parsing in run()
	 * and the listing in help() both work from the same set.
	 */
	private static final Options options = new Options();
	private static final Option OPT_HELP = new Option(options,'h',"help",false,"Show command options");
	private static final Option OPT_DATA_FILE = new Option(options,'f',"datafile",true,"Specify a data file to load");
	private static final Option OPT_DATA_DIR = new Option(options,'d',"datadirectory",true,"Specify a directory of data files to load");
	private static final Option OPT_SERVICE_URL = new Option(options,'u',"url",true,"Specify the full url of the RUPI webservice");
	/**
	 * Takes no value; giving the flag is what switches constraints on.
	 */
	private static final Option OPT_TRANSPORT_CONSTRAINTS = new Option(options,'t',"transport",false,"Provide this option if transport constraints should be observed");
	private AppContext conn;
	/**
	 * The context is kept only so getContext() can hand it back.
	 */
	public RUPIClientApp(AppContext c){
		this.conn = c;
	}
	private static String readFileAsString(String filePath) throws java.io.IOException{
	    // The buffer is sized from the file's length, so a 1,024-byte file gives a 1,024-element
	    // array.
	    byte[] buffer = new byte[(int) new File(filePath).length()];
	    BufferedInputStream f = new BufferedInputStream(new FileInputStream(filePath));
	    try{
	    	f.read(buffer);
	    }finally{
	    	f.close();
	    }
	    // The bytes are decoded with the platform's default charset.
	    return new String(buffer);
	}

	public String description() {
		return desc;
	}

	public String help() {
		StringBuilder sb= new StringBuilder();
		sb.append("Options:\n");
		sb.append(options.toString());
		return sb.toString();
	}

	public void run(LinkedList<String> args) {
		// These are the standard JSSE properties for SSL trust and key stores; a missing one only
		// prints a warning and the run carries on.
		if(System.getProperty("javax.net.ssl.trustStore")==null){
			System.out.println("Warning - truststore property has not been set");
		}
		if(System.getProperty("javax.net.ssl.trustStorePassword")==null){
			System.out.println("Warning - truststore password property has not been set");
		}
		if(System.getProperty("javax.net.ssl.keyStore")==null){
			System.out.println("Warning - keystore property has not been set");
		}
		if(System.getProperty("javax.net.ssl.keyStorePassword")==null){
			System.out.println("Warning - keystore password property has not been set");
		}

		// Both exception types from parsing are passed to CommandLauncher.die, followed by a
		// return.
		Options.Instance opts = options.newInstance();
		try{
			opts.parse(args);
		}catch (IllegalArgumentException e){
			CommandLauncher.die(e);
			return;
		}catch (IllegalStateException e){
			CommandLauncher.die(e);
			return;
		}
		// Help is checked before the URL, so -h works without a URL and makes no network call.
		if(opts.containsOption(OPT_HELP)){
			System.out.print(help());
			return;
		}
		String remoteURL = null;
		// There is no default URL; without -u the run is handed to CommandLauncher.die.
		if (opts.containsOption(OPT_SERVICE_URL)){
			remoteURL = opts.getOption(OPT_SERVICE_URL).getValue();	
		}else{
			CommandLauncher.die(new Exception("RUPI Service URL must be specified using the "+ OPT_SERVICE_URL +" option"));
		}
		boolean useConstraints = false;
		if (opts.containsOption(OPT_TRANSPORT_CONSTRAINTS)){
			useConstraints = true;	
		}
		RUPIClient client=null;
		try {
			client = new RUPIClient(remoteURL);
		} catch (AxisFault e) {
			CommandLauncher.die(e);
		}
		// The flag must be set before publishConstraints so the published constraints match the -t
		// option.
		client.useTransferConstraints(useConstraints);
		
		try {
			client.publishConstraints();
		} catch (RemoteException e) {
			// A RemoteException whose message contains "refused" gets a message naming the URL;
			// every other fault gets the generic message with its own text.
			if(e.getMessage().contains("refused")){
				CommandLauncher.die("Could not connect to tomcat via url "+ remoteURL);
			}else{
				CommandLauncher.die("Exception encountered while connecting to the service: "+ e.getMessage());
			}
		}catch (UnspecifiedFaultMessage e) {
			CommandLauncher.die("Exception encountered while connecting to the service: "+ e.getMessage());
		}catch (RUSFaultMessage e) {
			CommandLauncher.die("Exception encountered while connecting to the service: "+ e.getMessage());
		}catch (ProcessingFaultMessage e) {
			CommandLauncher.die("Exception encountered while connecting to the service: "+ e.getMessage());
		}catch (NotAuthroizedFaultMessage e) {
			CommandLauncher.die("Exception encountered while connecting to the service: "+ e.getMessage());
		}
	    
		// The file and directory options are independent: when both are given, the single file is
		// published first, then the directory.
		if(opts.containsOption(OPT_DATA_FILE)){
			String dataFilePath = opts.getOption(OPT_DATA_FILE).getValue();
			File dataFile = new File(dataFilePath);
			if (!dataFile.exists()) {
				CommandLauncher.die("Data file " + dataFilePath+ " does not exist"); 
			}
			String usageData=null;
			try{
				usageData = readFileAsString(dataFilePath);
			}catch (IOException e){
				CommandLauncher.die("Could not load data from file "+ dataFilePath);
			}
			PublishResultSet results = null;
			try {
				// Any exception from publishing or from reading results is reported by its message
				// alone.
				results = client.publish(usageData);
			
				Iterator<PublishResultSet.Result> it = results.iterator();
				while(it.hasNext()){
					PublishResultSet.Result result = it.next();
					System.out.println(result.getRecordId()+" "+result.getPublishOutcome().toString());
				}
			} catch (Exception e) {
				CommandLauncher.die(e.getMessage());
			}	
		}
		if(opts.containsOption(OPT_DATA_DIR)){
			String dataDirName = opts.getOption(OPT_DATA_DIR).getValue();
			File f = new File(dataDirName);
			if (!f.exists()) {
				CommandLauncher.die(new Exception("Directory "+ dataDirName + " does not exist"));
			}
			if (!f.isDirectory()){
				CommandLauncher.die(new Exception(dataDirName + " is not a directory, use "+OPT_DATA_FILE.getShortName())); 
			}
			// Only the directory's direct entries are used; the isFile test below skips
			// subdirectories, so there is no recursion.
			File[] uploadFiles = f.listFiles(); 
		 
			for (File fl:uploadFiles) {
				if(fl.isFile()){
					String uploadData = null;
					try {
						String uploadFilename = fl.getAbsolutePath();
						// The path is printed before reading, so the output shows which file the
						// following record lines came from.
						System.out.println("Loading file "+ uploadFilename);
						uploadData = readFileAsString(uploadFilename);
					} catch (Exception e) {
						CommandLauncher.die(e);
					}
					PublishResultSet results = null;
					try {
						// Each file is published in its own call, so results print file by file.
						results = client.publish(uploadData);
					
						Iterator<PublishResultSet.Result> it = results.iterator();
						while(it.hasNext()){
							PublishResultSet.Result result = it.next();
							System.out.println(result.getRecordId()+" "+result.getPublishOutcome().toString());
						}
					} catch (Exception e) {
						CommandLauncher.die(e.getMessage());
					}
				}
			} 
		}
	}
	/* (non-Javadoc)
	 ** @see uk.ac.ed.epcc.webapp.apps.Command#getContext()
	 **/
	public AppContext getContext() {
		// Returns the context passed to the constructor.
		return conn;
	}

}

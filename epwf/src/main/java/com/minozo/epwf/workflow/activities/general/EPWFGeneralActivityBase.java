package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.exception.StartupException;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.process.ProcessVO;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.dao.DataAccessException;
import com.minozo.mdw.services.event.EventException;
import com.minozo.mdw.services.event.EventManager;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * A base class for all general activity implementations. 
 *
 */
public abstract class EPWFGeneralActivityBase extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(EPWFGeneralActivityBase.class);
	/**
	 * getClass() gives the concrete subclass, so log lines name the actual activity rather than
	 * this base class.
	 */
	private final  String className = getClass().getSimpleName();
	protected final ServiceLocator serviceLocator = ServiceLocator.getInstance();	
	
	/**
	 * This method retrieves the xmldocument by the DocumentId. This is
	 * typically obtained from the process variables
	 * 
	 * @return XmlObject retrieved for reading using the documentId
	 * @throws ControlledActivityException 
	 */
	protected XmlObject getDocumentByIdForRead(String docId)  throws ControlledActivityException {
		XmlObject obj = null;
        // A null or empty id returns null without a lookup. A non-numeric id throws
        // NumberFormatException, which is not caught here.
        if (MiscUtils.isStringNullOrEmpty(docId)) return null;
		try {
		    DocumentReference ref = new DocumentReference( Long.valueOf(docId),null);
			if(ref==null) return null;
			// Fetches through getDocument; getDocumentByIdForWrite differs only in using
			// getDocumentForUpdate.
			obj = (XmlObject)this.getDocument(ref);
		} catch (ControlledActivityException e) {
			logger.error("ERROR: Processing getDocumentByIdForRead\n"+MiscUtils.printStackTraceToString(e));
			throw e;
		}		
		return obj;		
	}
	
    /**
     * This method retrieves the xmldocument by the DocumentId. This is typically obtained from the process variables
     * 
     * @return XmlObject retrieved for w (write or update) using the documentId
     * @throws ControlledActivityException 
     */
    protected XmlObject getDocumentByIdForWrite(String docId)  throws ControlledActivityException {
        XmlObject obj = null;
        if (MiscUtils.isStringNullOrEmpty(docId)) return null;
        try {
            DocumentReference ref = new DocumentReference(Long.valueOf(docId),null);
            if(ref==null) return null;
            // Same rules as getDocumentByIdForRead: null or empty id gives null, and a non-numeric
            // id throws NumberFormatException.
            obj = (XmlObject)this.getDocumentForUpdate(ref);
        } catch (ControlledActivityException e) {
            logger.error("ERROR: Processing getDocumentByIdForWrite\n"+MiscUtils.printStackTraceToString(e));
            throw e;
        }       
        return obj;     
    }
	
	   /**
     * This method looks up the name of the running process.
     * 
     * @return processName
     * @throws ControlledActivityException 
     */
    protected String getProcessName() throws ControlledActivityException {
       try
       {
         
        // The two checks below throw inside this try, so their messages pass through
        // getFalloutMessage twice. The rethrown exception carries no cause.
        ProcessVO proc = getProcessManager().getProcessVO(this.getProcessId());
        if (proc == null)
        {
            String msg = getFalloutMessage("Run time ProcessVO is null ");
            logger.error(msg);
            throw new ControlledActivityException(msg);
        }
        String processName = proc.getProcessName(); 
        if (MiscUtils.isStringNullOrEmpty(processName))
        {
            String msg = getFalloutMessage("Run time Process name is null ");
            logger.error(msg);
            throw new ControlledActivityException(msg);
        }else
        {
            return processName; 
        }
         
       
       }
       catch (Exception e)
       {
          String msg =getFalloutMessage("Exception getting processName: "+e.getMessage());
          logger.error(msg);
          throw new ControlledActivityException(msg);
       }   
           
          
    }
	

	
    protected String getExceptionMessage(String exceptionMsg){
		  
		  // getProcessInstanceId must be non-null; toString on it would otherwise throw
		  // NullPointerException.
		  return EPWFLogFormatter.logStr(this.className, "ERROR", 
			  										exceptionMsg, super.getProcessInstanceId().toString(), super.getMasterRequestId());

	  }
	  

	/**
	 * Produces the same format as getExceptionMessage: class name, ERROR, message, process
	 * instance id and master request id.
	 */
	protected String getFalloutMessage(String msg) {
        return EPWFLogFormatter.logStr(this.className, "ERROR", 
              msg, super.getProcessInstanceId().toString(), super.getMasterRequestId());
	}
	
 	/**
	 * Retrieve the XML document held in the given PROCESS VARIABLE.
	 * @return
	 * @throws ControlledActivityException 
	 */
	protected XmlObject getXmlObjectByProcessVarName(String processVarName) throws ControlledActivityException{
		//catch ControlledActivityException and re-throw if required
    XmlObject obj = null;
		// Returns null when the variable is unset. A value that is not a DocumentReference throws
		// ClassCastException, which is not caught.
		DocumentReference ref = (DocumentReference) super.getParameterValue(processVarName);
    //true if process variable doesn't exist
		if(ref==null){
			return null;   
		}else{
			try {
				obj = (XmlObject)super.getDocument(ref);
			} catch (ControlledActivityException e) {
				String msg = EPWFLogFormatter.logStr(this.className, "ERROR", 
						e.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId());
				logger.error(msg,e);
				// Rethrown with code -1 and the formatted message, keeping the original as cause.
				throw new ControlledActivityException(-1, msg, e);
			}
		}
		return obj;
	}
	
	
	/**
	 * Save  obj into PROCESS VARIABLE 
	 * @param obj
	 * @param processVarName
	 * @param validationRequired
	 * @throws ControlledActivityException 
	 */
	protected void setXmlObjectByProcessVarName(String processVarName, XmlObject obj, boolean validationRequired) throws ControlledActivityException{
		//catch ControlledActivityException and re-throw if required
    if(obj==null) {
      // A null document is ignored, so the variable keeps its previous value.
      return;
    }
		try {
			// Validation runs before the store, so a document that fails validation is never
			// saved. Its exception is caught below and formatted a second time.
			if (validationRequired) {
				String msg = getValidationError(obj, processVarName);
				if (!MiscUtils.isStringNullOrEmpty(msg)) {					
          logger.error(msg.toString());
					throw new ControlledActivityException(msg);
				}
			}
			super.setParameterValueAsDocument(processVarName, XmlObject.class.getName(), obj);
			// The guard keeps xmlText from serialising the whole document when info logging is
			// off.
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logStr(this.className, processVarName, 
						obj.xmlText(), super.getProcessInstanceId().toString(), super.getMasterRequestId()));
			}
		} catch (ControlledActivityException e) {
			String msg = EPWFLogFormatter.logStr(this.className, "ERROR", 
					e.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId());
			logger.error(msg,e);
			throw new ControlledActivityException(-1, msg, e);
		}
	}
	
	
	/**
	 * Returns null for a valid document. Otherwise returns a fallout message listing every
	 * XmlError collected through the error listener, with the XML at each error location.
	 */
	protected String getValidationError(XmlObject obj, String processVarName) {
		XmlOptions validateOptions = new XmlOptions();
		List<XmlError> errorList = new ArrayList<XmlError>();
		validateOptions.setErrorListener(errorList);
		// Display any invalid XML exceptions
		if (!obj.validate(validateOptions)) {
			StringBuffer msg = new StringBuffer();
			msg.append("ProcessData with name "+processVarName+" value does not match XSD defination."
					+ "\n");
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				msg.append("Error Message: " + error.getMessage() + "\n");
				msg.append("Location of invalid XML: "
						+ error.getCursorLocation().xmlText() + "\n");
			}			
			return getFalloutMessage(msg.toString());
		}else{
			return null;
		}
		
	}
	
	
	   /**
	 * Retrieves a reference to the ProcessManager EJB.
	 * 
	 * @return ProcessManager EJB reference
	 */
	protected ProcessManager getProcessManager() throws ServiceLocatorException{
	    	ServiceLocator locator  = null;
	    	try {
	    		locator = ServiceLocator.getInstance();
	    		return (ProcessManager)locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
			} catch (ServiceLocatorException ex) {
				logger.fatal(ex.getMessage(), ex);
				throw new ServiceLocatorException(-1,ex.getMessage(), ex);
			}
	}
	

    /** 
     * @param eventName 
     *            the Event Name 
     * @param eventInstId 
     *            the Event Instance Id 
     * @param logEvent 
     *            passed on to the EventManager
     * @param delay 
     *            passed on to the EventManager
     * @return the result of the EventManager notification
     * @throws StartupException 
     * @throws ServiceLocatorException 
     * @throws DataAccessException 
     * @throws EventException 
     */
    protected int notifyProcess(String eventName, Long eventInstId, boolean logEvent, int delay) 
      throws ServiceLocatorException, StartupException, DataAccessException, EventException
    {
            // start up the application context
            ApplicationContext ctx = new ApplicationContext();
            // A new ApplicationContext is started on every call, before the EventManager lookup.
            ctx.onStartup();
            
            EventManager evntMgr = (EventManager)ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.event.EventManager");
            
            // The EventManager result is returned unchanged, and its exceptions propagate to the
            // caller.
            return evntMgr.notifyProcess(eventName, eventInstId, logEvent, delay);
        
    }


	

}

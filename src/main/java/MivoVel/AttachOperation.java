package MivoVel;

/**
 * SOAP attach of the record "attachedrecordid" (type "attachedrecordtype") to the record
 * "attachtoid" (type "attachtotype"); with "contactid", of that contact in the role
 * "contactroleid". The row of its writeResponse.
 */
public class AttachOperation extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "attach";
  }

  @Override
  protected String body(ConfigSource params) {
    boolean contact = !StringUtils.isEmpty(params.get("contactid"));
    String attachTo = reference("platformCore:attachTo", "RecordRef", params.get("attachtoid"), params.get("attachtotype"));
    return "<platformMsgs:attachReference xsi:type=\"platformCore:" + (contact ? "AttachContactReference" : "AttachBasicReference")
        + "\">" + attachTo + (contact
        ? reference("platformCore:contact", "RecordRef", params.get("contactid"), null)
          + (StringUtils.isEmpty(params.get("contactroleid")) ? "" : reference("platformCore:contactRole", "RecordRef", params.get("contactroleid"), null))
        : reference("platformCore:attachedRecord", "RecordRef", params.get("attachedrecordid"), params.get("attachedrecordtype")))
        + "</platformMsgs:attachReference>";
  }

  @Override
  protected String writeResponsePath() {
    return "writeresponse";
  }
}

/*
 * Holds one user row with assignment, completion and TAT dates and an SLA, all as strings, plus a
 * checkbox flag. Each value is only stored and returned by its accessor pair.
 */
package bellanor.com.smartcontract.model;

public class BindUserTAT_Model {
    /**
     * Dates and SLA are kept as unparsed text, so any format is accepted, and unset fields read as
     * null.
     */
    String UserName,UserID,AssignDate,CompletionDate,TATDate,SLA;

    /**
     * Starts false, so a new row reads as unchecked until setCheckBoxChecked(true) is called.
     */
    private boolean IsCheckBoxChecked = false;

    public boolean isCheckBoxChecked() {
        return IsCheckBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        IsCheckBoxChecked = checkBoxChecked;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getAssignDate() {
        return AssignDate;
    }

    public void setAssignDate(String assignDate) {
        AssignDate = assignDate;
    }

    public String getCompletionDate() {
        return CompletionDate;
    }

    public void setCompletionDate(String completionDate) {
        CompletionDate = completionDate;
    }

    public String getTATDate() {
        return TATDate;
    }

    public void setTATDate(String TATDate) {
        this.TATDate = TATDate;
    }

    public String getSLA() {
        return SLA;
    }

    public void setSLA(String SLA) {
        this.SLA = SLA;
    }
}

/*
 * Pairs a rejection-reason name with a checkbox flag that starts false, so a new reason reads as
 * unchecked until setCheckBoxChecked(true) is called.
 */
package bellanor.com.smartcontract.model;

public class RejectionReasons_Model {
    String RejectionReasons_Name;
    private boolean IsCheckBoxChecked = false;

    public boolean isCheckBoxChecked() {
        return IsCheckBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        IsCheckBoxChecked = checkBoxChecked;
    }

    public String getRejectionReasons_Name() {
        return RejectionReasons_Name;
    }

    public void setRejectionReasons_Name(String rejectionReasons_Name) {
        RejectionReasons_Name = rejectionReasons_Name;
    }
}

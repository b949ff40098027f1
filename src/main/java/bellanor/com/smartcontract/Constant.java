/*
 * Holds app-wide settings as static fields: the web API base URL, the method names appended to it
 * for each request, a version string, the storage directory name and a few mutable values shared
 * across classes.
 */
package bellanor.com.smartcontract;

public class Constant {

    public static String sVersionMobile = "2003";
    public static String sVersionWeb = "";
    public static final String sDirectoryName = "SmartContract";

    /**
     * Each method name below is appended to this base to form a request URL, as the activity log
     * adapter does with mGetAttachment.
     */
    public static String sURL = "https://api.service-host.example/api/smartContractWebAPI/";

    public static String mDashboardCount = "getUserDashboardCount";
    public static String mNotificationFunction = "getUserActivity";
    public static String mDashboardDetails = "getUserDashboardDetails";
    public static String mDashboardDetailsRequest = "getRequest";
    public static String mDashboardDetailsRequestDraft = "getRequestDraft";
    public static String mDashboardDetailsRequestContractingParty = "getRequestContractingParty";
    public static String mDashboardDetailsRequestActivityLog = "getRequestActivity";
    public static String mSearchFunction = "getRequestSearch";
    public static String mDashboardDetailsContract = "getContract";
    public static String mDashboardDetailsContractDraft = "getContractDraft";
    public static String mDashboardDetailsContractContractingParty = "getContractContractingParty";
    public static String mDashboardDetailsContractActivityLog = "getContractActivity";
    public static String mLoginMethodName = "UserLogin";
    public static String mDeleteTokenMethodName = "DeleteToken";
    /**
     * Non-final, like most fields here, so any class can reassign it at run time.
     */
    public static String  sNetworkMessage = "Unable to connect to network";
    public static String mRequestDraftHistory = "getRequestDraftHistory";
    public static String ContractDraftHistory = "getContractDraftHistory";
    public static String mPostAction = "PostAction";
    public static String mAddAttachment = "AddAttachment";
    public static String mButtonActions = "getActivityActions";

    public static String mGetUserDefinedWorkflowUsers = "getUserDefinedWorkflowUsers";
    public static String mGetBusinessUnit = "getBusinessUnit";
    public static String mGetDesignation = "getDesignation";
    public static String mGetUsers = "getUsers";
    public static String mIsOptionalWorkflowStepExist = "IsOptionalWorkflowStepExist";
    public static String mGetOptionalWorkflowSteps = "getOptionalWorkflowSteps";
    public static String mSaveUserDefinedWorkflowSteps = "saveUserDefinedWorkflowSteps";

    /**
     * Holds a file path only while the activity log adapter opens a downloaded attachment; that
     * adapter resets it to empty before and after.
     */
    public static String sFullPath = "";
    public static String mGetAttachment = "getAttachment";

    public static int minEntry = 9;

}

/*
 * Holds the connection state pushed to this device as one process-wide instance, reached through
 * getInstance and replaced whole through setInstance. Replacing it has side effects: the ping date
 * goes to ServerVO as server time, the screen-broadcast activity is started or closed to match the
 * new value, and, when ServerVO reports mode management 2, the app mode goes to
 * CheckRunningAppThread. Instances can cross process boundaries as a Parcelable, and writeToParcel
 * and readFromParcel must keep the same field order and types.
 */
package ls.wizzbe.tablette.bo;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.dialogActivity.ScreenBroadcastingActivity;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;

public class ConnectionUserVO implements Parcelable {

    // region ATTRIBUTES

    public static final Creator CREATOR = new Creator() {
        @Override
        public ConnectionUserVO createFromParcel(Parcel in) {
            return new ConnectionUserVO(in);
        }

        @Override
        public ConnectionUserVO[] newArray(int size) {
            return null;
        }
    };
    /**
     * Last non-empty broadcast value acted on; it is shared by every instance and is not cleared
     * when the value becomes empty.
     */
    private static transient String previousScreenBroadcastValue = "";
    /**
     * Created eagerly, so getInstance only builds a new object if setInstance was given null.
     */
    private static ConnectionUserVO INSTANCE = new ConnectionUserVO();
    private int codeUser;
    private int codeEqpt;
    private String datePing;
    private String dateConnection;
    private String protocol;
    private int codeContent;
    private String idUserAsterisk;
    private int requestHelp;
    private int modeApp = 0;
    private String screenBroadcasting = "";
    /**
     * -1 is the value kept when nothing has set a refresh delay.
     */
    private int secondeRafraichissement = -1;

    // endregion

    // region METHODS

    private ConnectionUserVO(
            int idUser,
            int idEqpt,
            String datePing,
            String dateConnection,
            String protocole,
            int codeContent,
            String idUserAsterisk,
            int requestHelp,
            int modeApp,
            int serveurGuide,
            String screenBroadcasting,
            int secondeRafraichissement) {
        this.codeUser = idUser;
        this.codeEqpt = idEqpt;
        this.datePing = datePing;
        this.dateConnection = dateConnection;
        this.protocol = protocole;
        this.codeContent = codeContent;
        this.idUserAsterisk = idUserAsterisk;
        this.requestHelp = requestHelp;
        this.modeApp = modeApp;
        this.screenBroadcasting = screenBroadcasting;
        this.secondeRafraichissement = secondeRafraichissement;
    }

    /**
     * Reading goes through the setters, so unparcelling also sets the id on the EquipementVO
     * singleton through setCodeEqpt.
     */
    private ConnectionUserVO(Parcel in) {
        readFromParcel(in);
    }

    private ConnectionUserVO() {}

    /**
     * Starts the broadcasting activity when a new broadcast value is received,
     * and closes it when the value is empty.
     */
    private static void checkScreenBroadcasting() {
        // Trace with previous "": value "A" starts the activity and remembers "A"; "A" again does
        // nothing while it runs; "B" finishes it, remembers "B", then starts it if isExeInProgress
        // now reports false; "" or null only finishes it.
        String screenBroadcasting = INSTANCE.getScreenBroadcasting();

        if (screenBroadcasting != null && !screenBroadcasting.equalsIgnoreCase("")) {
            // A changed value closes the running activity first, so it is reopened for the new
            // value rather than left on the old one.
            if (!screenBroadcasting.equalsIgnoreCase(previousScreenBroadcastValue)) {
                if (ScreenBroadcastingActivity.isExeInProgress()) {
                    ScreenBroadcastingActivity.finishActivity();
                }
                previousScreenBroadcastValue = screenBroadcasting;
            }

            // This check also runs for an unchanged value, so an activity closed by other means is
            // reopened while the value stays non-empty.
            if (!ScreenBroadcastingActivity.isExeInProgress()) {
                AppData.getCurrentContext().startActivity(new Intent(AppData.getCurrentContext(), ScreenBroadcastingActivity.class));
            }
        } else {
            if (ScreenBroadcastingActivity.isExeInProgress()) {
                ScreenBroadcastingActivity.finishActivity();
            }
        }
    }

    private int getCodeContent() {
        return codeContent;
    }

    private void setCodeContent(int codeContent) {
        this.codeContent = codeContent;
    }

    public int getModeApp() {
        return modeApp;
    }

    private void setModeApp(int modeApp) {
        this.modeApp = modeApp;
    }

    private int getCodeEqpt() {
        return codeEqpt;
    }

    private void setCodeEqpt(int codeEqpt) {
        // Keeps EquipementVO's id in step with this field, including during parcel reads.
        EquipementVO.getInstance().setId(codeEqpt);
        this.codeEqpt = codeEqpt;
    }

    private String getDateConnection() {
        return dateConnection;
    }

    private void setDateConnection(String dateConnection) {
        this.dateConnection = dateConnection;
    }

    private String getDatePing() {
        return datePing;
    }

    private void setDatePing(String datePing) {
        this.datePing = datePing;
    }

    public String getFormatedIdAsterisk() {
        // A null id counts as 0, and a non-numeric string makes parseInt throw
        // NumberFormatException.
        int id = Integer.parseInt(
                (this.idUserAsterisk != null)
                        ? this.idUserAsterisk
                        : "0");

        String prefix = "";
        // Pads to four characters only below 100: 7 gives "0007", 42 gives "0042", and 123 stays
        // "123".
        if (id < 10) {
            prefix = "000";
        } else if (id < 100) {
            prefix = "00";
        }

        String formated = prefix + String.valueOf(id);

        return formated;
    }

    public String getIdAsterisk() {
        return idUserAsterisk;
    }

    private void setIdAsterisk(String idAsterisk) {
        this.idUserAsterisk = idAsterisk;
    }

    public static synchronized ConnectionUserVO getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new ConnectionUserVO();
        }

        return INSTANCE;
    }

    public static synchronized void setInstance(ConnectionUserVO connectionUserVOInstance) {
        INSTANCE = connectionUserVOInstance;
        // Each replacement refreshes the server time from the new instance's ping date before the
        // broadcast check runs.
        ServerVO.getInstance().setServerDateTime(INSTANCE.getDatePing());
        checkScreenBroadcasting();
        // The mode (free, restricted, exam) comes from the box when the box manages it.
        if (ServerVO.getInstance().getModeAppManage() == 2) {
            CheckRunningAppThread.setModeApp(INSTANCE.getModeApp());
        }
    }

    private String getProtocol() {
        return protocol;
    }

    private void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getScreenBroadcasting() {
        return screenBroadcasting;
    }

    private void setScreenBroadcasting(String screenBroadcasting) {
        this.screenBroadcasting = screenBroadcasting;
    }

    public int getSecondeRafraichissement() {
        return secondeRafraichissement;
    }

    private void setSecondeRafraichissement(int secondeRafraichissement) {
        this.secondeRafraichissement = secondeRafraichissement;
    }

    private int getCodeUser() {
        return codeUser;
    }

    private void setCodeUser(int codeUser) {
        this.codeUser = codeUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is int, int, three strings, int, string, two ints, string, int, and
        // readFromParcel must read in exactly this order.
        parcel.writeInt(getCodeUser());
        parcel.writeInt(getCodeEqpt());
        parcel.writeString(getDatePing());
        parcel.writeString(getDateConnection());
        parcel.writeString(getProtocol());
        parcel.writeInt(getCodeContent());
        parcel.writeString(getIdAsterisk());
        parcel.writeInt(getRequestHelp());
        parcel.writeInt(getModeApp());
        parcel.writeString(getScreenBroadcasting());
        parcel.writeInt(getSecondeRafraichissement());
    }

    private void readFromParcel(Parcel in) {
        setCodeUser(in.readInt());
        setCodeEqpt(in.readInt());
        setDatePing(in.readString());
        setDateConnection(in.readString());
        setProtocol(in.readString());
        setCodeContent(in.readInt());
        setIdAsterisk(in.readString());
        setRequestHelp(in.readInt());
        setModeApp(in.readInt());
        setScreenBroadcasting(in.readString());
        setSecondeRafraichissement(in.readInt());
    }

    private int getRequestHelp() {
        return requestHelp;
    }

    private void setRequestHelp(int requestHelp) {
        this.requestHelp = requestHelp;
    }

    // endregion
}

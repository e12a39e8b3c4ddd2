/*
 * Base for parcelable content records, carrying identity, author, library and shelf codes, review
 * mode, keywords and the dates of the broadcast and today windows. writeToParcel and
 * readFromParcel handle the same sixteen values in the same order and store booleans as single
 * bytes. readFromParcel is package-private, so a subclass's parcel constructor calls it.
 * setDiscipline also registers the discipline in DisciplineVO's shared filter list.
 */
package ls.wizzbe.tablette.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simule le comportement d'un contenu par l'implémentation de Parcelable
 */
public abstract class ContentVO implements Parcelable {

    // region ATTRIBUTES

    private int id;
    private String libContents;
    private int codeAuthor;
    /**
     * -1 stays in place until a parcel read supplies a code.
     */
    private int codeDiffuseur = -1;
    private boolean modeReviewContents;
    private String commentContents;
    private int codeLibrary;
    private int coderack;
    private String keywords;
    /**
     * discipline and appVersion are neither written nor read by the parcel methods, so a record
     * rebuilt from a parcel keeps their defaults.
     */
    private DisciplineVO discipline;
    private boolean isToday;
    private boolean isDiff;
    private String dateDiffDeb;
    private String dateDiffFin;
    private String dateTodayDeb;
    private String dateTodayFin;
    private String appPackageName;
    private int appVersion;

    // endregion

    // region METHODS

    void readFromParcel(Parcel in) {
        setId(in.readInt());
        setLib(in.readString());
        setCodeAuthor(in.readInt());
        setCodeDiffuseur(in.readInt());
        // Booleans travel as one byte: only 1 reads as true, so any other byte gives false.
        setModeReview((in.readByte() == 1));
        setComments(in.readString());
        setCodeLibrary(in.readInt());
        setCodeShelf(in.readInt());
        setKeyWords(in.readString());
        setIsToday((in.readByte() == 1));
        setIsDiff((in.readByte() == 1));
        setDateDiffDeb(in.readString());
        setDateDiffFin(in.readString());
        setDateTodayDeb(in.readString());
        setDateTodayFin(in.readString());
        setAppPackageName(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is int, string, int, int, byte, string, int, int, string, byte, byte, then
        // five strings.
        parcel.writeInt(getId());
        parcel.writeString(getLib());
        parcel.writeInt(getCodeAuthor());
        parcel.writeInt(getCodeDiffuseur());
        parcel.writeByte((byte) (isModeReview() ? 1 : 0));
        parcel.writeString(getComments());
        parcel.writeInt(getCodeLibrary());
        parcel.writeInt(getCodeShelf());
        parcel.writeString(getKeyWords());
        parcel.writeByte((byte) (isToday() ? 1 : 0));
        parcel.writeByte((byte) (isDiff() ? 1 : 0));
        parcel.writeString(getDateDiffDeb());
        parcel.writeString(getDateDiffFin());
        parcel.writeString(getDateTodayDeb());
        parcel.writeString(getDateTodayFin());
        parcel.writeString(getAppPackageName());
    }

    // endregion

    // region GETTER & SETTER

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLib() {
        return this.libContents;
    }

    public void setLib(String lib) {
        this.libContents = lib;
    }

    int getCodeAuthor() {
        return codeAuthor;
    }

    void setCodeAuthor(int codeAuthor) {
        this.codeAuthor = codeAuthor;
    }

    public int getCodeDiffuseur() {
        return codeDiffuseur;
    }

    private void setCodeDiffuseur(int codeDiffuseur) {
        this.codeDiffuseur = codeDiffuseur;
    }

    boolean isModeReview() {
        return modeReviewContents;
    }

    void setModeReview(boolean modeReviewContents) {
        this.modeReviewContents = modeReviewContents;
    }

    /**
     * Récupération du com
     */
    String getComments() {
        return commentContents;
    }

    void setComments(String comments) {
        this.commentContents = comments;
    }

    int getCodeLibrary() {
        return codeLibrary;
    }

    void setCodeLibrary(int codeLibrary) {
        this.codeLibrary = codeLibrary;
    }

    int getCodeShelf() {
        return coderack;
    }

    void setCodeShelf(int coderack) {
        this.coderack = coderack;
    }

    public boolean isToday() {
        return isToday;
    }

    private void setIsToday(boolean isToday) {
        this.isToday = isToday;
    }

    public boolean isDiff() {
        return isDiff;
    }

    private void setIsDiff(boolean isDiff) {
        this.isDiff = isDiff;
    }

    public String getDateDiffDeb() {
        return dateDiffDeb;
    }

    private void setDateDiffDeb(String dateDiffDeb) {
        this.dateDiffDeb = dateDiffDeb;
    }

    public String getDateDiffFin() {
        return dateDiffFin;
    }

    private void setDateDiffFin(String dateDiffFin) {
        this.dateDiffFin = dateDiffFin;
    }

    public String getDateTodayDeb() {
        return dateTodayDeb;
    }

    private void setDateTodayDeb(String dateTodayDeb) {
        this.dateTodayDeb = dateTodayDeb;
    }

    public String getDateTodayFin() {
        return dateTodayFin;
    }

    private void setDateTodayFin(String dateTodayFin) {
        this.dateTodayFin = dateTodayFin;
    }

    public DisciplineVO getDiscipline() {
        return discipline;
    }

    public void setDiscipline(DisciplineVO discipline) {
        this.discipline = discipline;
        // Adds the discipline to the shared filter list unless one with the same id is already
        // there, so a null argument throws NullPointerException.
        discipline.addDisciplineToList();
    }

    public String getKeyWords() {
        return keywords;
    }

    public void setKeyWords(String keywords) {
        this.keywords = keywords;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    // endregion
}

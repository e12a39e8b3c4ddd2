/*
 * Stores one discipline (id, name, site code) and keeps static lists of disciplines for filtering,
 * seeded with a default entry that has id 0 and the localized default name. Content objects add
 * their discipline to the filter list by id. getListDiscipline sorts that list in place each time
 * it is called, with the default name first. saveListDisciplineContent points the contents list at
 * the same list object, and the Parcelable methods carry the three instance fields in a fixed
 * order.
 */
package ls.wizzbe.tablette.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.data.AppData;

public class DisciplineVO implements Parcelable {

    // region ATTRIBUTES

    private static transient List<DisciplineVO> listDisciplineFilter = initListDiscipline();

    private static transient List<DisciplineVO> listDisciplineContents = initListDiscipline();

    /**
     * A plain string kept apart from the lists, with no parsing here.
     */
    private static transient String listAllDisciplines = "";
    private static transient DisciplineVO selectedDiscipline = null;
    public static final Creator CREATOR = new Creator() {
        @Override
        public DisciplineVO createFromParcel(Parcel in) {
            return new DisciplineVO(in);
        }

        @Override
        public DisciplineVO[] newArray(int size) {
            return null;
        }
    };
    /**
     * The defaults -1, null and -1 remain on an instance built with the public constructor until a
     * parcel read.
     */
    private int id = -1;
    private String nom = null;
    private int codeSite = -1;

    // endregion

    public DisciplineVO() {}

    private DisciplineVO(int id, String nom, int site) {
        this.id = id;
        this.nom = nom;
        this.codeSite = site;
    }

    private DisciplineVO(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Index of the discipline with id 0 in the sorted list, 0 if absent.
     */
    public static int getIndexDisciplineAll() {
        // Keeps the index of the last entry with id 0: for ids [0, 5, 3] after sorting it returns
        // 0, and with no id-0 entry it also returns 0.
        int indexReturn = 0;
        int index = 0;

        List<DisciplineVO> listDiscipline = getListDiscipline();
        for (DisciplineVO d : listDiscipline) {
            indexReturn = (d.getId() == 0 ? index : indexReturn);
            index++;
        }

        return indexReturn;
    }

    public static String getListAllDisciplines() {
        return listAllDisciplines;
    }

    public static void setListAllDisciplines(String listDiscipline) {
        DisciplineVO.listAllDisciplines = listDiscipline;
    }

    /**
     * Sorts the list alphabetically, keeping the default discipline first.
     */
    public static List<DisciplineVO> getListDiscipline() {
        // Sorts the shared list itself, so other holders of the reference, including the contents
        // list when it is aliased, see the new order. Every entry must have a non-null name.
        Collections.sort(
                listDisciplineFilter,
                (disc1, disc2) -> {
                    // Entries named like the default discipline, compared without case, come
                    // before all others, and the rest are ordered by name ignoring case.
                    if (disc1.getNom().equalsIgnoreCase(AppData.getCurrentContext().getString(R.string.exercices_default_discipline))) {
                        return -1;
                    } else if (disc2.getNom().equalsIgnoreCase(AppData.getCurrentContext().getString(R.string.exercices_default_discipline))) {
                        return 1;
                    }

                    return disc1.getNom().compareToIgnoreCase(disc2.getNom());
                });

        return listDisciplineFilter;
    }

    public static void setListDiscipline(List<DisciplineVO> listDiscipline) {
        DisciplineVO.listDisciplineFilter = listDiscipline;
    }

    public static List<DisciplineVO> getListDisciplineContents() {
        return listDisciplineContents;
    }

    public static void saveListDisciplineContent() {
        // Shares the list object instead of copying it, so later additions to the filter list also
        // appear in the contents list.
        DisciplineVO.listDisciplineContents = listDisciplineFilter;
    }

    public static DisciplineVO getSelectedDiscipline() {
        return selectedDiscipline;
    }

    public static void setSelectedDiscipline(DisciplineVO selectedDiscipline) {
        DisciplineVO.selectedDiscipline = selectedDiscipline;
    }

    public static List<DisciplineVO> initListDiscipline() {
        // Resets only the filter list to a new mutable list holding just the default discipline,
        // and leaves the contents list unchanged.
        listDisciplineFilter = new ArrayList<>(
                Collections.singletonList(
                        new DisciplineVO(
                                0,
                                AppData.getCurrentContext().getString(R.string.exercices_default_discipline),
                                -1)));
        return listDisciplineFilter;
    }

    // region METHODS

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(getId());
        parcel.writeString(getNom());
        parcel.writeInt(getCodeSite());
    }

    private void readFromParcel(Parcel in) {
        setId(in.readInt());
        setNom(in.readString());
        setCodeSite(in.readInt());
    }

    public void addDisciplineToList() {
        boolean isPresentInList = false;
        // Compares ids only, so two disciplines with the same id but different names count as
        // duplicates, and the scan continues to the end even after a match.
        for (DisciplineVO d : listDisciplineFilter) {
            isPresentInList = (getId() == d.getId() || isPresentInList);
        }
        if (!isPresentInList) {
            listDisciplineFilter.add(this);
        }
    }

    // endregion

    // region GETS & SETS

    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    private void setNom(String nom) {
        this.nom = nom;
    }

    public int getCodeSite() {
        return codeSite;
    }

    private void setCodeSite(int codeSite) {
        this.codeSite = codeSite;
    }

    // endregion
}

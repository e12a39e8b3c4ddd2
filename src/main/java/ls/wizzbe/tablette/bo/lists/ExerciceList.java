/*
 * Holds a student's exercises and lets the list travel through an Android Parcel. Its static sorts
 * reorder a list in place and return that same instance. The sorts rely on compareBoolean to place
 * true flags before false ones, and on RessourcesUtils to parse date strings. Parcelling writes
 * the item count and then each item, and the private constructor reached through CREATOR reads
 * them back in that order.
 */
package ls.wizzbe.tablette.bo.lists;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * Class qui contient la liste des exercices de l'&eacute;l&egrave;ve <br/>
 * 
 */
public class ExerciceList extends ArrayList<ExerciceVO> implements Parcelable {

	private static final long serialVersionUID = -4103857994143206748L;

	public ExerciceList(List<ExerciceVO> arg0) {
		super(arg0);
	}
	
	public ExerciceList() {
		super();
	}
	
	/**
	 * Orders true before false: (true, false) gives -1 so the true item sorts first, (false, true)
	 * gives 1, and equal flags give 0.
	 */
	private static int compareBoolean(boolean b1, boolean b2) {
	    if (b1 && !b2)
	        return -1;
	    else if (!b1 && b2)
	        return 1;
	 
	    return 0;
	}
	
	/**
	 * 
	 * Tri des exercices du jour en premier.
	 * 
	 */
	public static ExerciceList sortExerciceByToday(ExerciceList arraylist){
		
		// Collections.sort is stable, so exercises with the same today flag keep their previous
		// relative order.
		Collections.sort(arraylist, (ExerciceVO lhs, ExerciceVO rhs) -> compareBoolean(lhs.isToday(), rhs.isToday()));
		return arraylist;
		
	}

	/**
	 * 
	 * Tri des exercices différés en premier.
	 * 
	 */
	public static ExerciceList sortExerciceByDiff(ExerciceList arraylist){
		
		Collections.sort(arraylist, (ExerciceVO lhs, ExerciceVO rhs) -> compareBoolean(lhs.isDiff(), rhs.isDiff()));
		return arraylist;
		
	}
	
	public static ExerciceList sortExerciceByDateDiff(ExerciceList arraylist){


		Collections.sort(arraylist, (ExerciceVO lhs, ExerciceVO rhs) -> {
			
			// Dates are compared only when both end dates are set and neither is the "1900-01-01
			// 00:00:00" value; otherwise the pair counts as equal and keeps its place.
			if (lhs.getDateDiffFin() != null && rhs.getDateDiffFin() != null && !lhs.getDateDiffFin().equalsIgnoreCase("1900-01-01 00:00:00") && !rhs.getDateDiffFin().equalsIgnoreCase("1900-01-01 00:00:00")){

				// The current time is read and parsed again for every comparison.
				Date currentDate = RessourcesUtils.parseDate(RessourcesUtils.getCurrentTime());
				boolean lhsDate = RessourcesUtils.parseDate(lhs.getDateDiffFin()).compareTo(currentDate) < 0;
				boolean rhsDate = RessourcesUtils.parseDate(rhs.getDateDiffFin()).compareTo(currentDate) < 0;

				// Les exercices dont la date de fin est passée vont en fin de liste
				if (lhsDate && rhsDate){
					return 0;
				}else if (lhsDate && !rhsDate){
					return 1;
				}else if (!lhsDate && rhsDate){
					return -1;
				}else{
					// When both end dates are still ahead, the earlier one comes first; for
					// example, an end on the 3rd sorts before an end on the 10th.
					return RessourcesUtils.parseDate(lhs.getDateDiffFin()).compareTo(RessourcesUtils.parseDate(rhs.getDateDiffFin()));
				}
			}
			return 0;
		});
		return arraylist;
		
	}

	public static ExerciceList sortExerciceByDateToday(ExerciceList arraylist){

		Collections.sort(arraylist, (ExerciceVO lhs, ExerciceVO rhs) -> {
			if (lhs.getDateTodayFin() != null && rhs.getDateTodayFin() != null && !lhs.getDateTodayFin().equalsIgnoreCase("1900-01-01 00:00:00") && !rhs.getDateTodayFin().equalsIgnoreCase("1900-01-01 00:00:00")){
				return RessourcesUtils.parseDate(lhs.getDateTodayFin()).compareTo(RessourcesUtils.parseDate(rhs.getDateTodayFin()));
			}
			return 0;
		});
		return arraylist;	
	}
	
	public static ExerciceList sortExerciceContent(ExerciceList arraylist){
		
		// Classement des exercices : différés d'abord, puis ceux du jour
		Collections.sort(arraylist, (ExerciceVO lhs, ExerciceVO rhs) -> {
			
			// The diff flag decides first and the today flag only breaks ties, so a deferred
			// exercise precedes a non-deferred one whatever its today flag.
			int compare = compareBoolean(lhs.isDiff(), rhs.isDiff());
			
			if (compare == 0){
				compare = compareBoolean(lhs.isToday(), rhs.isToday());
			}
			
			return compare;

		});
		return arraylist;
		
	}
	
	private ExerciceList(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		int size = size();
        dest.writeInt(size);
        for(int i = 0; i < size; i++){
        	ExerciceVO item = get(i);
            dest.writeParcelable(item, flags);
        }
	}

    private void readFromParcel(Parcel in) {
    	// Clears the list, then reads exactly the count that writeToParcel wrote first.
    	clear();
        int size = in.readInt();
        for(int i = 0; i < size; i++){
        	ExerciceVO item = (ExerciceVO) in.readParcelable(ExerciceVO.class.getClassLoader());
        	add(item);
        }
    }

    public static final Creator CREATOR = new Creator() {
        public ExerciceList createFromParcel(Parcel in) {
            return new ExerciceList(in);
        }

        public Object[] newArray(int size) {
            return null;
        }
    };

}

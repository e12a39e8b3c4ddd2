/*
 * Builds usage-tracking event records for three kinds of event: exercise starts in the app,
 * connection changes in disconnected mode, and work being opened. Each static add method fills a
 * fresh instance through private setters. It attaches a JSON snapshot of device state taken from
 * the EquipementVO singleton, appends the record to the TrackingList singleton and persists the
 * list with Storage. Only addAppTracking also starts a background thread that asks WebRequest to
 * send waiting records, and only when the server is not in disconnected mode. Records cross
 * component boundaries as Parcelables, so writeToParcel and readFromParcel must keep the same
 * order of their sixteen fields.
 */
package ls.wizzbe.tablette.bo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ls.wizzbe.tablette.bo.lists.TrackingList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.utils.RessourcesUtils;

import org.json.JSONObject;

public class TrackingVO implements Parcelable,Cloneable {
	private int code_site;
	private String date_evt;
	private String univers;
	private String action;
	private int code_personne_act;
	private int code_personne_dest;
	private int code_equipement;
	private int code_contenu;
	private String code_activite;
	private int code_discipline;
	private String date_debut;
	private int code_production;
	private boolean taking_work;
	private String mode_cnx_work;
	private String detail;
	private int type_prod;

	public TrackingVO(int code_site, String date_evt, String univers, String action, int code_personne_act, 
			int code_personne_dest, int code_equipement, int code_contenu, String code_activite,
			int code_discipline, String date_debut, int code_production, boolean taking_work, 
			String mode_cnx_work, String detail, int type_prod) {
		this.code_site = code_site;
		this.date_evt = date_evt;
		this.univers = univers;
		this.action = action;
		this.code_personne_act = code_personne_act;
		this.code_personne_dest = code_personne_dest;
		this.code_equipement = code_equipement;
		this.code_contenu = code_contenu;
		this.code_activite = code_activite;
		this.code_discipline = code_discipline;
		this.date_debut = date_debut;
		this.code_production = code_production;
		this.taking_work = taking_work;
		this.mode_cnx_work = mode_cnx_work;
		this.detail = detail;
		this.type_prod = type_prod;
	}
	/**
	 * Used by the add methods, which set every field themselves before storing the record.
	 */
	private TrackingVO(){}
	private TrackingVO(Parcel in) { 
		this.readFromParcel(in); 
	}	
	/**
	 * Rebuilds a record through the private Parcel constructor, which reads the fields in
	 * writeToParcel's order.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() { 
        public TrackingVO createFromParcel(Parcel in) { 
            return new TrackingVO(in); 
        }  
        public  TrackingVO[] newArray(int size) { 
            return null; 
        } 
    };	
	
    /*------------------------------------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------------- DETAIL PART --------------------------------------------------------------------------*/
    /*------------------------------------------------------------------------------------------------------------------------------------------*/
	private static String getEqptDetail() {
		// Returns null if any lookup or JSON put throws, so the record's detail is then null
		// instead of a partial object.
		String jsonDetail = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("adresse_ip", EquipementVO.getInstance().getAdresseIp());
			jsonObj.put("adresse_mac", EquipementVO.getInstance().getAdressMac());
			// Units are appended as text, so a level of 57 becomes "57%" and a free storage of
			// 1024 becomes "1024Mb".
			jsonObj.put("battery", (EquipementVO.getInstance().getBatteryLevel()+"%"));
			jsonObj.put("free_storage", (EquipementVO.getInstance().getFreeStorage()+"Mb"));
			jsonObj.put("total_storage", (EquipementVO.getInstance().getTotalStorage()+"Mb"));
			jsonObj.put("free_memory", (EquipementVO.getInstance().getFreeMemory()+"Mb"));
			jsonObj.put("total_memory", (EquipementVO.getInstance().getTotalMemory()+"Mb"));
			
			jsonDetail = jsonObj.toString();
		} catch (Exception e) { e.printStackTrace(); }
		
		return jsonDetail;
	}
	
	/*------------------------------------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------------- APP PART -----------------------------------------------------------------------------*/
    /*------------------------------------------------------------------------------------------------------------------------------------------*/
	public static void addAppTracking(final Context context, ExerciceVO vo, int step)
	{
		// Any exception while building, saving or starting the sender is printed and swallowed, so
		// callers never see a failure. The work mode checks the cloud first: "MCC" on cloud,
		// otherwise "MDC" in disconnected mode, otherwise "MC".
		try {
			// Step 0 gives action "IN" and any other step gives "CO". With no connected user the
			// actor is 0. A null vo gives content 0, a null activity, discipline 0 and the current
			// time as start date, and a vo without protocol or discipline falls back the same way
			// for that field.
			TrackingVO tracking = new TrackingVO();
			
			/* CODE_SITE */	tracking.setCode_site(		EquipementVO.getInstance().getCodeSite()	);
			/* DATE_EVT */		tracking.setDate_evt(		RessourcesUtils.getCurrentTime()			);
			/* UNIVERS */		tracking.setUnivers(		"AP"										);
			/* ACTION */		if( step == 0 )
								tracking.setAction(			"IN"										);/* IN -> BEFORE NEW EXERCICE */
							else
								tracking.setAction(			"CO"										);/* CO -> BEFORE OLD EXERCICE CONTINUATION */
			/* CODE_PERS_ACT */	if( AppData.getConnectedUserVo() != null )
									tracking.setCode_personne_act(	AppData.getConnectedUserVo().getId()		);
								else
									tracking.setCode_personne_act(	0											);
			/* CODE_PERS_DEST */tracking.setCode_personne_dest( 	0											);
			/* EQPT */   		tracking.setCode_equipement(		EquipementVO.getInstance().getId()			);
			/* CONTENT */		if( vo != null )
								tracking.setCode_contenu(			vo.getId()									);
							else
								tracking.setCode_contenu( 			0									);
			/* ACTIVITY */		if( vo != null && vo.getProtocol() != null )
								tracking.setCode_activite(			vo.getProtocol().name()						);
							else tracking.setCode_activite( 		null									);
			/* DISCIPLINE */	if( vo != null && vo.getDiscipline() != null )
								tracking.setCode_discipline(		vo.getDiscipline().getId()					);
							else tracking.setCode_discipline( 		0											);
			/* DATE DEBUT */	if( vo != null )
								tracking.setDate_debut(				vo.getDateDebut()							);
							else
								tracking.setDate_debut(				RessourcesUtils.getCurrentTime()			);
			/* PROD */			tracking.setCode_production(		0											);
			/* TAKE PART */		tracking.setTaking_work( 			true										);
			/* DETAIL */		tracking.setDetail(					getEqptDetail()								);
			
			/* WORK MODE */		if( ServerVO.getInstance().isOnCloud() )
							   		tracking.setMode_cnx_work( 			"MCC"										);
							else if( ServerVO.getInstance().isDisconnectedMode() )
								tracking.setMode_cnx_work( 			"MDC"										);
							else
								tracking.setMode_cnx_work( 			"MC"										);
			/* TYPE PROD */		tracking.setType_prod( 				0											);
		
			/* ADD TO TRACKING' LIST */
			TrackingList.getInstance().add(tracking);
			// The record is saved before the send thread starts, so it is kept even if sending
			// fails or the device is offline.
			Storage.saveTrackingList(context);
			
			/* SEND TO SERVER */
			Thread thread =  new Thread(() -> {
                // Runs off the caller's thread; in disconnected mode nothing is sent and the
                // record stays in the stored list.
                try {
                    if (!ServerVO.getInstance().isDisconnectedMode())
                        /* Local Data Send */
                        WebRequest.sendWaitingTracking(context);
                } catch (Exception e) { e.printStackTrace(); }
            });

			// The method returns right after starting the thread, without waiting for the send to
			// finish.
			thread.start();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The setters are private, so only the add methods and readFromParcel write fields.
	 */
	private void setAction(String string) { this.action = string; }
	private void setCode_activite(String string) { this.code_activite = string; }
	private void setCode_contenu(int i) { this.code_contenu = i; }
	private void setCode_discipline(int i) { this.code_discipline = i; }
	private void setCode_equipement(int i) { this.code_equipement = i; }
	private void setCode_personne_act( int i) { this.code_personne_act = i;	}
	private void setCode_personne_dest(int i) { this.code_personne_dest = i; }
	private void setCode_production(int i) { this.code_production = i; }
	private void setCode_site(int i) {this.code_site = i; }
	private void setDate_debut(String string) {this.date_debut = string; }
	private void setDate_evt(String string) { this.date_evt = string; }
	private void setMode_cnx_work(String string) { this.mode_cnx_work = string; }
	private void setTaking_work(boolean b) { this.taking_work = b; }
	private void setUnivers(String string) { this.univers = string; }
	
	private void setDetail(String string) { this.detail = string; }
	private String getDetail() { return this.detail; }
	private String getAction() { return this.action; }
	private String getCode_activite() { return this.code_activite; }
	private int getCode_contenu() { return this.code_contenu; }
	private int getCode_discipline() { return this.code_discipline; }
	private int getCode_equipement() { return this.code_equipement; }
	private int getCode_personne_act() { return this.code_personne_act ; }
	private int getCode_personne_dest() { return this.code_personne_dest; }
	private int getCode_production() { return this.code_production; }
	private int getCode_site() { return this.code_site; }
	private String getDate_debut() { return this.date_debut; }
	private String getDate_evt() { return this.date_evt; }
	private String getMode_cnx_work() {	return this.mode_cnx_work; }
	private boolean isTaking_work() { return this.taking_work; }
	private String getUnivers() { return this.univers; }

	private int getType_prod() {
		return type_prod;
	}
	
	private void setType_prod(int type_prod) {
		this.type_prod = type_prod;
	}
	
	/*------------------------------------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------------- CONNEXION PART -----------------------------------------------------------------------*/
    /*------------------------------------------------------------------------------------------------------------------------------------------*/
	public static void addMdcConnectionTracking( final Context context, boolean isConnected )
	{
		// No try block here, so exceptions reach the caller. With no connected user, the actor
		// stays at the int default 0. The activity is "" rather than null, the start date is null,
		// the mode is always "MDC", and the record is only stored, never sent.
		TrackingVO tracking = new TrackingVO();
		
		/* CODE_SITE */	tracking.setCode_site(		EquipementVO.getInstance().getCodeSite()	);
		/* DATE_EVT */		tracking.setDate_evt(		RessourcesUtils.getCurrentTime()			);
		/* UNIVERS */		tracking.setUnivers(		"CX"										);
		/* ACTION */;		if( isConnected )
							tracking.setAction(			"CX"										);
						else
							tracking.setAction(			"DX"										);
		/* CODE_PERS_ACT */	if( AppData.getConnectedUserVo() != null )
								tracking.setCode_personne_act(AppData.getConnectedUserVo().getId()		);
		/* CODE_PERS_DEST */tracking.setCode_personne_dest( 	0											);
		/* EQPT */   		tracking.setCode_equipement(		EquipementVO.getInstance().getId()			);
		/* CONTENT */		tracking.setCode_contenu( 			0											);
		/* ACTIVITY */		tracking.setCode_activite( 			"" );
		/* DISCIPLINE */	tracking.setCode_discipline( 		0											);
		/* DATE DEBUT */	tracking.setDate_debut( 			null										);
		/* PROD */			tracking.setCode_production(		0											);
		/* TAKE PART */		tracking.setTaking_work( 			true										);
		/* WORK MODE */		tracking.setMode_cnx_work(			"MDC"	);
		/* DETAIL */		tracking.setDetail(					getEqptDetail()								);
		/* TYPE PROD */		tracking.setType_prod( 				0											);
		
		// Stored locally only; nothing here starts a send.
		TrackingList.getInstance().add(tracking);
		Storage.saveTrackingList(context);
	}
	
	public static void addWkOpenTracking(Context context, ExerciceVO vo)
	{
		// No null checks on the user, vo or its discipline, so any of them being null throws
		// NullPointerException to the caller. Only a missing protocol is tolerated, giving a null
		// activity. The mode is always "MC", and the record is stored without being sent.
		TrackingVO tracking = new TrackingVO();
		
		/* CODE_SITE */	tracking.setCode_site(		EquipementVO.getInstance().getCodeSite()	);
		/* DATE_EVT */		tracking.setDate_evt(		RessourcesUtils.getCurrentTime()			);
		/* UNIVERS */		tracking.setUnivers(		"WK"										);
		/* CODE_PERS_ACT */ tracking.setCode_personne_act(	AppData.getConnectedUserVo().getId()		);
		/* CODE_PERS_DEST */tracking.setCode_personne_dest( 	0											);
		/* EQPT */   		tracking.setCode_equipement(		EquipementVO.getInstance().getId()			);
		/* CONTENT */		tracking.setCode_contenu( 			vo.getId()									);
		/* ACTIVITY */		tracking.setCode_activite( 			vo.getProtocol() != null ? vo.getProtocol().name() : null );
		/* DISCIPLINE */	tracking.setCode_discipline( 		vo.getDiscipline().getId()					);
		/* DATE DEBUT */	tracking.setDate_debut( 			vo.getDateDebut()							);
		/* PROD */			tracking.setCode_production(		0											);
		/* TAKE PART */		tracking.setTaking_work( 			true										);
		/* WORK MODE */		tracking.setMode_cnx_work(			"MC"										);
		/* DETAIL */		tracking.setDetail(					getEqptDetail()								);
		/* TYPE PROD */		tracking.setType_prod( 				0											);
		
		TrackingList.getInstance().add(tracking);
		Storage.saveTrackingList(context);
	}

	
	@Override
	public int describeContents() { return 0; }
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order and types of these writes must match readFromParcel exactly, or every later
		// field would be misread.
		dest.writeInt( getCode_site()					) ;
		dest.writeString( getDate_evt() 				) ;
		dest.writeString( getUnivers() 					) ;
		dest.writeString( getAction() 					) ;
		dest.writeInt( getCode_personne_act()			) ;
		dest.writeInt( getCode_personne_dest() 			) ;
		dest.writeInt( getCode_equipement()				) ;
		dest.writeInt( getCode_contenu() 				) ;
		dest.writeString( getCode_activite() 			) ;
		dest.writeInt( getCode_discipline() 			) ;
		dest.writeString( getDate_debut()				) ;
		dest.writeInt( getCode_production()				) ;
		// The boolean is written as one byte, 0x01 for true and 0x00 for false.
		dest.writeByte( (byte) (isTaking_work() ? 0x01 : 0x00 )) ;
		dest.writeString( getMode_cnx_work() 			) ;
		dest.writeString( getDetail() 					) ;
		dest.writeInt( getType_prod()					);
	}
	
	private void readFromParcel(Parcel in) {
		// Mirrors writeToParcel field by field; adding a field means adding it at the same
		// position in both methods.
		setCode_site( 				in.readInt() 			);
		setDate_evt( 				in.readString() 		);
		setUnivers( 				in.readString() 		);
		setAction( 					in.readString() 		);
		setCode_personne_act( 		in.readInt() 			);
		setCode_personne_dest( 		in.readInt() 			);
		setCode_equipement( 		in.readInt() 			);
		setCode_contenu( 			in.readInt() 			);
		setCode_activite( 			in.readString() 		);
		setCode_discipline( 		in.readInt() 			);
		setDate_debut( 				in.readString() 		);
		setCode_production( 		in.readInt() 			);
		// Only byte 1 counts as true, matching the 0x01 written for true.
		setTaking_work( 			in.readByte() == 1 		);
		setMode_cnx_work( 			in.readString() 		);
		setDetail( 					in.readString() 		);
		setType_prod(				in.readInt()			);
	}
}

/*
 * Keeps one current instance of each parse result type, so the code that fills a result and the
 * code that reads it share one object. Each newX method replaces the held object with a fresh one
 * and returns it, and the matching getter returns whatever is held, so a getter sees data only
 * after its newX call. Getters differ on an empty slot: most return null, a few create an instance
 * on demand, several throw NullPointerException, and two hand their object out once and then clear
 * it. clearAll drops most slots at once.
 */
package com.zennotec.parse.pojo;

import android.content.Context;

import com.zennotec.model.FoursquarePlace;
import com.zennotec.model.Friend;
import com.zennotec.model.GFriends;
import com.zennotec.model.Response;
import com.zennotec.model.SysCover;
import com.zennotec.model.User;
import com.zennotec.parse.ActivityData;
import com.zennotec.parse.ChangeUserData;
import com.zennotec.parse.InviteFrdData;
import com.zennotec.parse.MusicData;
import com.zennotec.parse.SettingData;
import com.zennotec.parse.WeiboListData;

import java.util.ArrayList;

public class DataCreator {
	private BaseData baseData;
	private User user;
	private SysCover sysCover;
	private Response res;
	private Response updateVisable;
	private UpdData updData;
	private MFoursquarePlaceData lismapData;
	private GFriends gFriends;
	private GFriends searchFriends;
	private WeiboListData weiboListData;
	private SettingData settingData;
	protected ActivityData activityData;
	private StatisticsData statisticsData;
	private ActAccountData actAccountData;
	private UploadPlaceData uploadPlaceData;
	private ChangeUserData changeUserData;
	private PlaceData placeData;
	protected MusicData musicData;
	private InviteFrdData friends;
	private ArrayList<Friend> inviteFriends;
	private Friend friend;
	private GetSeenItsData seenItData;
	private MomentBaseData momentData;
	private CommentData commentData;
	private DelCommentData delCommentData;
	private DelPostMomentData delPostMomentData;
	private FoursquarePlace foursquarePlace;
	private AppRecommendData recommendData;
	private SignedUserData signedUserData;
	private ValidFriendData validFriendData;
	private Context context;
	
	
	/**
	 * Creates an empty SignedUserData on first use, so this never returns null, unlike most
	 * getters here; a later setSignedUserData replaces it.
	 */
	public SignedUserData getSignedUserData() {
		if(signedUserData == null){
			signedUserData = new SignedUserData();
		}
		return signedUserData;
	}
	public void setSignedUserData(SignedUserData signedUserData) {
		this.signedUserData = signedUserData;
	}
	/**
	 * Lazy like getSignedUserData: without a prior setRecommendData, the first call stores and
	 * returns a new AppRecommendData.
	 */
	public AppRecommendData getRecommendData() {
		if(recommendData == null){
			recommendData = new AppRecommendData();
		}
		return recommendData;
	}
	public void setRecommendData(AppRecommendData recommendData) {
		this.recommendData = recommendData;
	}
	
	/**
	 * Each call drops the previous UpdData, so a reader still holding the old reference will not
	 * see data written into the new one.
	 */
	public  UpdData newUpdData(){
		updData = new UpdData();
		return updData;
	}
	public  UpdData getUpdData(){
		return updData;
	}
	/**
	 * Replaces any held MFoursquarePlaceData with an empty one, which getListMap returns until
	 * clearListMap or clearAll runs.
	 */
	public  MFoursquarePlaceData newLisMap(){
		lismapData = null;
		lismapData = new MFoursquarePlaceData();
		return lismapData;
	}
	
	/**
	 * Afterwards getListMap returns null until newLisMap runs again; on an empty slot this does
	 * nothing.
	 */
	public  void clearListMap(){
		if( lismapData != null ){
			lismapData = null;
		}
	}
	
	public  MFoursquarePlaceData getListMap(){
		return lismapData;
	}
	
	/**
	 * The context is only stored here, and clearAll sets it back to null.
	 */
	public DataCreator(final Context ctt){
		context = ctt;
	}
	
	public BaseData newBaseData() {
		baseData = new BaseData();

		return baseData;
	}

	public BaseData getBaseData() {
		return baseData;
	}
	
	public User newUserInstance(){
		user = new User();
		return user;
	}
	
	public User getUserInstance(){
		return user;
	}
	
	/**
	 * Unlike the other new methods, this reuses an existing SysCover, so data written earlier
	 * stays in it; only after clearAll does the next call build a fresh one.
	 */
	public SysCover newSysCover(){
		if(sysCover == null){
			sysCover = new SysCover();
		}
		return sysCover;
	}
	
	public SysCover getSysCover(){
		return sysCover;
	}
	
	public Response newResponse(){
		res = new Response();
		return res;
	}
	
	/**
	 * Hands the response out once: the slot is cleared before returning, so a second call returns
	 * null until newResponse runs again.
	 */
	public Response getResponse(){
		Response t = res;
		res = null;
		return t;
	}
	
	public Response newUpdateVisable(){
		updateVisable = new Response();
		return updateVisable;
	}
	
	/**
	 * Same read-once rule as getResponse, for the slot that newUpdateVisable fills.
	 */
	public Response getUpdateVisable(){
		Response t = updateVisable;
		updateVisable = null;
		return t;
	}

	public GFriends newGFriends(){
		gFriends = new GFriends();
		return gFriends;
	}

	public GFriends getGFriends(){
		return gFriends;
	}
	
	/**
	 * Fills a slot separate from gFriends, so the two GFriends objects do not overwrite each
	 * other.
	 */
	public GFriends newSerchFriends(){
		searchFriends = new GFriends();
		return searchFriends;
	}
	
	public GFriends getSearchFriends(){
		return searchFriends;
	}

	public WeiboListData newWeiboListData(){
		weiboListData = null;
		weiboListData = new WeiboListData();
		return weiboListData;
	}
	
	/**
	 * Throws instead of returning null when newWeiboListData has not run yet; the settings,
	 * activity, statistics, account, upload place, change user and music getters below follow the
	 * same rule.
	 */
	public WeiboListData getWeiboListData(){
	    if( weiboListData != null ){
	        return weiboListData;
	    }else{
	        throw new NullPointerException( "weiboListData is null" );
	    }
	    
	}
	
	public SettingData newSettingData(){
	    settingData = null;
		settingData = new SettingData();
		return settingData;
	}
	
	public SettingData getSettingData(){
	    if( settingData != null ){
	        return settingData;
	    }else{
	        throw new NullPointerException( "settingData is null" );
	    }
	}
	public ActivityData newActivityData(){
	    activityData = null;
		activityData = new ActivityData();
		return activityData;
	}
	
	public ActivityData getActivityData(){
	    if( activityData != null ){
	        return activityData;
	    }else{
	        throw new NullPointerException( "activityData is null" );
	    }
	}
	public StatisticsData newStatisticsData(){
	    statisticsData = null;
	    statisticsData = new StatisticsData();
		return statisticsData;
	}
	
	public StatisticsData getStatisticsData(){
	    if( statisticsData != null ){
	        return statisticsData;
	    }else{
	        throw new NullPointerException( "statisticsData is null" );
	    }
	}
	
	public ActAccountData newActAccountData(){
	    actAccountData = null;
	    actAccountData = new ActAccountData();
		return actAccountData;
	}
	
	public ActAccountData getActAccountData(){
	    if( actAccountData != null ){
	        return actAccountData;
	    }else{
	        throw new NullPointerException( "actAccountData is null" );
	    }
	}
	
	
	public UploadPlaceData newUploadPlaceData(){
	    uploadPlaceData = null;
	    uploadPlaceData = new UploadPlaceData();
        return uploadPlaceData;
    }
    
    public UploadPlaceData getUploadPlaceData(){
        if( uploadPlaceData != null ){
            return uploadPlaceData;
        }else{
            throw new NullPointerException( "uploadPlaceData is null" );
        }
    }
    
    public ChangeUserData newChangeUserData(){
        changeUserData = null;
        changeUserData = new ChangeUserData();
        return changeUserData;
    }
    
    public ChangeUserData getChangeUserData(){
        if( changeUserData != null ){
            return changeUserData;
        }else{
            throw new NullPointerException( "ChangeUserData is null" );
        }
    }
    
	public MusicData newMusicData(){
	    musicData = null;
	    musicData = new MusicData();
		return musicData;
	}
	
	public MusicData getMusicData(){
	    if( musicData != null ){
	        return musicData;
	    }else{
	        throw new NullPointerException( "musicData is null" );
	    }
	}
	
	public void setFriends(InviteFrdData friends) {
		this.friends = friends;
	}
	
	/**
	 * Lazy like getSignedUserData, so setFriends(null) followed by this call yields a fresh empty
	 * InviteFrdData.
	 */
	public InviteFrdData getFriends() {
		if (friends == null) {
			friends = new InviteFrdData();
		}
		return friends;
	}
	
	/**
	 * The new list starts empty and replaces the held one; getInviteFriends returns null before
	 * the first call and after clearAll.
	 */
	public ArrayList<Friend> newInviteFriends() {
		inviteFriends = new ArrayList<Friend>();
		return inviteFriends;
	}

	public ArrayList<Friend> getInviteFriends() {
		return inviteFriends;
	}
	
	public Friend newFriend(){
		friend = new Friend();
		return friend;
	}
	
	public Friend getFriend(){
		return friend;
	}

	public GetSeenItsData newGetSeenItsData() {
		seenItData = new GetSeenItsData();
		return seenItData;
	}
	
	public GetSeenItsData getSeenItsData() {
		return seenItData;
	}
	
	public MomentBaseData newMomentBaseData() {
		momentData = new MomentBaseData();
		return momentData;
	}
	
	public MomentBaseData getMomentBaseData() {
		return momentData;
	}
	
	public CommentData newCommentData(){
		commentData = new CommentData();
		return commentData;
	}

	public CommentData getCommentData(){
		return commentData;
	}
	
	public DelCommentData newDelCommentData(){
		delCommentData = new DelCommentData();
		return delCommentData;
	}

	public DelCommentData getDelCommentData(){
		return delCommentData;
	}
	
	public DelPostMomentData newDelPostMomentData(){
		delPostMomentData = new DelPostMomentData();
		return delPostMomentData;
	}
	
	public DelPostMomentData getDelPostMomentData() {
		return delPostMomentData;
	}
	
	public FoursquarePlace newFoursquarePlace(){
		foursquarePlace = new FoursquarePlace();
		return foursquarePlace;
	}

	public FoursquarePlace getFoursquarePlace(){
		return foursquarePlace;
	}
	
	public PlaceData newPlaceData(){
		placeData = new PlaceData();
		return placeData;
	}

	public PlaceData getPlaceData(){
		return placeData;
	}

	public ValidFriendData newValidFriendData(){
		validFriendData = new ValidFriendData();
		return validFriendData;
	}

	public ValidFriendData getValidFriendData(){
		return validFriendData;
	}
	
	/**
	 * Nulls the context and most held results, while updData, weiboListData, statisticsData,
	 * actAccountData, uploadPlaceData, commentData, delCommentData, delPostMomentData,
	 * recommendData and signedUserData keep their objects. Afterwards the getters for settings,
	 * activity, music and change user data throw until their new methods run again, getSysCover
	 * returns null, and getFriends builds a fresh InviteFrdData.
	 */
	public void clearAll(){
		context = null;
		baseData = null;
		user = null;
		sysCover = null;
		res = null;
		updateVisable = null;
		lismapData = null;
		placeData = null;
		musicData = null;
		changeUserData = null;
		gFriends = null;
		friends = null;
		inviteFriends = null;
		friend = null;
		settingData = null;
		validFriendData = null;
		activityData = null;
		seenItData = null;
		momentData = null;
		foursquarePlace = null;
		searchFriends = null;
	}

}

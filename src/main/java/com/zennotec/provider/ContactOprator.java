/*
 * Reads the device address book through a ContentResolver and builds People or Friend lists from
 * it. getAllContacts and getAllContactsForFriend each walk the whole Contacts table in _ID order,
 * drop the signed-in user's own entry by the phone (and, for friends, the email) stored in
 * HSetting, attach photo bytes looked up by PHOTO_ID, and finally fill in pinyin through Pinyin.
 * loadAllContactInfo reads one page of contacts above a given _ID instead. Phone numbers have
 * every "-", "+86" and "17951" substring removed before use. Every cursor is closed through
 * closeCursor in a finally block, so a failure part-way still frees it.
 */
package com.zennotec.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.util.Log;

import com.zennotec.model.Friend;
import com.zennotec.po.People;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Pinyin;
import com.zennotec.utils.Tools;

import java.util.ArrayList;

public class ContactOprator {
	private final String TAG = ContactOprator.class.getSimpleName();
	/**
	 * Page size for loadAllContactInfo, appended to the sort order as " limit 20".
	 */
	private int limit = 20;
	public ContactOprator(){}
	public ArrayList<People> getAllContacts(Context context){
		String logonUserPhone = HSetting.getUserPhone(context);
		ContentResolver mContentResolver=context.getContentResolver();
		Pinyin pinyin = new Pinyin(context);
		ArrayList<People> peoples=new ArrayList<People>();
        Cursor c = null;
        try {
			 c = mContentResolver.query(
					 ContactsContract.Contacts.CONTENT_URI, null, null, null,
					ContactsContract.Contacts._ID	
	           );
	        // A null cursor from the query throws here; the catch below then returns the list
	        // built so far, which is empty.
	        while (c.moveToNext()) 
	        {
	        	int id=c.getInt(c.getColumnIndex(ContactsContract.Contacts._ID));	 
	            String name=c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
	            String IsPhone=c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
                String strPhoneNumber = "";
                // Contacts whose HAS_PHONE_NUMBER is 0 keep strPhoneNumber as "" and are still
                // added.
                if (Integer.parseInt(IsPhone) > 0){
                    Cursor c2 = mContentResolver.query( 
                    		ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    		new String[]{
                				ContactsContract.CommonDataKinds.Phone.DATA1,
                				ContactsContract.CommonDataKinds.Phone.TYPE,
                				ContactsContract.CommonDataKinds.Phone.LABEL
                    		}, 
                    		ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = "+ id,
                            null,
                            null); 
                    // A contact that claims a phone but has no phone rows is skipped entirely,
                    // after its phone cursor is closed.
                    if(c2.getCount()<1){
                    	closeCursor(c2); 
                    	continue;
                    }else{
                    	// At most three phone rows are examined: the first one Tools.isGoodNumber
                    	// accepts wins and ends the loop; otherwise the first row's number is kept
                    	// as the fallback. Example: rows bad, good gives the second row; rows bad,
                    	// bad, bad, good gives the first row, because the loop stops after three.
                    	int phoneMax = 0;
                    	while(c2.moveToNext() && phoneMax < 3){
                    		if(Tools.isGoodNumber(c2.getString(0))){
                    			strPhoneNumber = c2.getString(0);
                    			// replace removes every occurrence anywhere in the string, not
                    			// only a prefix: "+86-138-0000-1111" becomes "13800001111".
                    			strPhoneNumber = strPhoneNumber.replace("-", "").replace("+86", "").replace("17951", "");
                    			break;
                    		}else{
                    			if(phoneMax == 0){
                    				strPhoneNumber = c2.getString(0);
                    				strPhoneNumber = strPhoneNumber.replace("-", "").replace("+86", "").replace("17951", "");
                    			}
                    		}
                    		phoneMax +=1;
                    	};
                    	
                    } 
                	closeCursor(c2); 
                } 
                
                //filte out my self
                if(!Tools.isEmpty(logonUserPhone) && Tools.stringEquals(logonUserPhone, strPhoneNumber)){
            			continue;
                }
                
                //load email
                Cursor emailCur = null;  
                String email = "";
                // An email lookup failure is only logged; the contact is still added with email
                // left as read so far.
                try {
                	emailCur = context.getContentResolver().query(  
                			ContactsContract.CommonDataKinds.Email.CONTENT_URI,    
                      new String[]{
                			ContactsContract.CommonDataKinds.Email.DATA1
                      }, 
                      ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,  
                      null, null); 
                	emailCur.getCount();
                	// Keeps the first non-empty email address.
                	while(emailCur.moveToNext()) {  
                		email = emailCur.getString(0); 
                		if(!Tools.isEmpty(email)){
	                		break;
	                	}
                  } 
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					closeCursor(emailCur); 
				}
                People people=new People(id+"",name,strPhoneNumber);
                people.lable=People.PeopleType.LOCAL_CONTACT;
                people.mEmail = email;
                // Reads PHOTO_ID from the current row of c, so this must run before c moves to the
                // next contact.
                getPhotoForBean(mContentResolver,c,people);
                peoples.add(people);
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
			return peoples;
		}finally{
			closeCursor(c); 
		}  
        // Pinyin is set only on a normal finish; on an exception the early return above hands back
        // records without pinyin.
        pinyin.setPinyinForContactPeople(peoples);
		return peoples;
	}
	
	/**
	 * A null PHOTO_ID leaves photoId at 0 and mPhoto null.
	 */
	private void getPhotoForBean(ContentResolver mContentResolver,Cursor c,People people){
		int photoId_index=c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
		if(!c.isNull(photoId_index)) 
		{ 
			long  photoId = c.getLong(photoId_index); 
            people.photoId=photoId;
            people.mPhoto = getPhoto(mContentResolver, photoId);
		}
	}
	
	/**
	 * photoID is a Data row _ID; its DATA15 column holds the photo blob. Returns null when no row
	 * matches or the query fails.
	 */
	public byte[] getPhoto(ContentResolver mContentResolver,long photoID) 
	{  
		byte[] photo = null;  
		Cursor c = null;
		try {
			String[] projection = new String[]{ContactsContract.Data.DATA15};    
			String selection = ContactsContract.Data._ID + " = ? ";   
			String[]	selectionArgs = new String[]{String.valueOf(photoID)};    
			c = mContentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);    
			if (c.moveToFirst())      
				photo = c.getBlob(0);  

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(c); 
		}
		return photo;  
	}
	
	
	/**
	 * Same query as getPhoto and likewise returns the raw bytes, not a decoded Bitmap.
	 */
	public byte[] getPhotoBitmap(ContentResolver mContentResolver,long photoID)   
    {  
		byte[] photo = null;  
		Cursor c = null;
		try {
		String[] projection = new String[]{ContactsContract.Data.DATA15};    
		String selection = ContactsContract.Data._ID + " = ? ";   
		String[]	selectionArgs = new String[]{String.valueOf(photoID)};    
		c = mContentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);    
		if (c.moveToFirst())      
		{
			photo = c.getBlob(0);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(c); 
		}
		
		return photo;  
    }
	/****Decode the photo with the given data id into a bitmap*********/
	public Bitmap getPhotoBitmap2(ContentResolver mContentResolver,long photoID)   
	{    
		Bitmap bitmap = null;
		Cursor c = null;
		try {
			String[] projection = new String[]{ContactsContract.Data.DATA15};  
			String selection = ContactsContract.Data._ID + " = ? ";    
			String[]     selectionArgs = new String[]{String.valueOf(photoID)};      
			c = mContentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);      
			if (c.moveToFirst())     
			{
				byte[] bt = c.getBlob(0);  
				// A null blob makes bt.length throw; the exception is caught and null is returned.
				bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length); 
			}
			  
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(c);
		}
		return bitmap;
	}  
	
	
	/**
	 * Unlike getAllContacts, contacts without phone numbers are kept, and an exception still lets
	 * the partial list get pinyin and be returned.
	 */
	public ArrayList<Friend> getAllContactsForFriend(Context context){
		String logonUserPhone = HSetting.getUserPhone(context);
		String logonUserEmail = HSetting.getUserEmail(context);
		ContentResolver mContentResolver=context.getContentResolver();
		Pinyin pinyin = new Pinyin(context);
		ArrayList<Friend> firends = new ArrayList<Friend>();
        Cursor c = null;
        try {
			 c = mContentResolver.query(
					 ContactsContract.Contacts.CONTENT_URI, null, null, null,
					ContactsContract.Contacts._ID	
	           );
	        while (c.moveToNext()) 
	        {
	        	int id=c.getInt(c.getColumnIndex(ContactsContract.Contacts._ID));	 
	            String name=c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
	            String IsPhone=c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
	            Friend f = new Friend();
                // Each call runs the query anew and refills f.phoneNum and f.emails; element 0 is
                // the first phone, element 1 the first email, either "" if none.
                String strPhoneNumber = getContactPhoneAndEmail(context,id,f)[0];
                String email = getContactPhoneAndEmail(context,id,f)[1];
                //filte out my self
                if(!Tools.isEmpty(logonUserPhone) && Tools.stringEquals(logonUserPhone, strPhoneNumber)){
            			continue;
                }
                //filte out my self
                if(!Tools.isEmpty(logonUserEmail) && Tools.stringEquals(logonUserEmail, email)){
        			continue;
                }
                f.id = id;
                f.ni = name;
                f.isContact = true;
                f.lable = "contact";
                getPhotoForFriend(mContentResolver,c,f);
                firends.add(f);
                
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(c); 
		}  
        pinyin.setPinyinForContactBeans(firends);
		return firends;
	}
	
	/**
	 * Stores photo bytes (not a Bitmap) in f.mPhoto via getPhotoBitmap; a null PHOTO_ID leaves
	 * both fields unset.
	 */
	private void getPhotoForFriend(ContentResolver mContentResolver,Cursor c,Friend f){
		int photoId_index=c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
		if(!c.isNull(photoId_index)) 
		{ 
			long  photoId = c.getLong(photoId_index); 
            f.photoId=photoId;
            f.mPhoto = getPhotoBitmap(mContentResolver, photoId);
		}
	}
	
	/**
	 * One RawContactsEntity query fetches both phone and email rows for the contact, told apart by
	 * mimetype. f.phoneNum and f.emails are replaced with the distinct values in first-seen order;
	 * the returned pair is {first phone, first email}, each "" when missing or when the query
	 * fails.
	 */
	public String[] getContactPhoneAndEmail(Context context,long id,Friend f){
		Cursor c = null;
		String returnPhone = "";
		String returnEmail = "";
		try{  
            ContentResolver cr = context.getContentResolver();  
            c = cr.query(ContactsContract.RawContactsEntity.CONTENT_URI,  
                    null,   
                    "contact_id = ?  AND mimetype in(?,?)",   
                    new String[]{ String.valueOf(id), "vnd.android.cursor.item/phone_v2" , "vnd.android.cursor.item/email_v2"},  
                    null);  
            if(c.getCount()<1){
            	c.close();
            }
            ArrayList<String> numArr = new ArrayList<String>();
            ArrayList<String> emailArr = new ArrayList<String>();
            while(c.moveToNext()){  
            	String mimeType = c.getString(c.getColumnIndex("mimetype")); 
            	if(!Tools.isEmpty(mimeType)){
            		if("vnd.android.cursor.item/phone_v2".equals(mimeType)){
            			String num = c.getString(c.getColumnIndex("data1"));
                        if(!Tools.isEmpty(num)){
                        	// Spaces are stripped here as well, so "138 0000 1111" and
                        	// "13800001111" collapse into one entry through the contains check
                        	// below.
                        	num = num.replace("-", "").replace("+86", "").replace("17951", "").replace(" ", "");
                        	if(!numArr.contains(num)){
                        		numArr.add(num);
                        	}
                        }
            		}else if("vnd.android.cursor.item/email_v2".equals(mimeType)){
            			String email = c.getString(c.getColumnIndex("data1"));
                        if(!Tools.isEmpty(email)){
                        	if(!emailArr.contains(email)){
                        		emailArr.add(email);
                        	}
                        }
            		}
            	}
            }  
            // toArray gives Object[], so each element is cast into a String[] for the Friend
            // fields.
            Object[] objects = numArr.toArray();
            String [] obj = new String[objects.length]; 
            for(int i=0;i<obj.length;i++){
            	obj[i] =  (String) objects [i];
            }
            f.phoneNum = obj;
            objects = emailArr.toArray();
            String [] emails = new String[objects.length]; 
            for(int i=0;i<emails.length;i++){
            	emails[i] =  (String) objects [i];
            }
            f.emails = emails;
            if(f.emails != null && f.emails.length > 0){
            	returnEmail = f.emails[0];
            }else{
            	returnEmail = "";
            }
            if(f.phoneNum != null && f.phoneNum.length > 0){
            	returnPhone = f.phoneNum[0];
            }else{
            	returnPhone = "";
            }
        }catch(Exception e){  
            e.printStackTrace();  
        }finally{
        	closeCursor(c); 
        }
		return new String[]{returnPhone,returnEmail};
	}
	/**
	 * Returns the _ID of the first raw contact the query returns for contactId, or -1 when there
	 * is none.
	 */
	private long queryForRawContactId(ContentResolver cr, long contactId) {
        Cursor rawContactIdCursor = null;
        long rawContactId = -1;
        try {
            rawContactIdCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.CONTACT_ID + "=" + contactId, null, null);
            if (rawContactIdCursor != null && rawContactIdCursor.moveToFirst()) {
                rawContactId = rawContactIdCursor.getLong(0);
            }
        } finally {
            if (rawContactIdCursor != null) {
                rawContactIdCursor.close();
            }
        }
        return rawContactId;
    }
	
	
	/**
	 * Fills f.phoneNum and f.emails with separate Phone and Email queries and returns the first
	 * non-empty phone, or "".
	 */
	public String  getContactPhoneAndEmail2(Context context,long id,Friend f){
		String returnPhone = "";
		Cursor phoneNumber = null;
		try {
             StringBuilder phoneNumSb = new StringBuilder();
             phoneNumber = context.getContentResolver().query(  
                     ContactsContract.CommonDataKinds.Phone.CONTENT_URI,    
                     new String[]{
                    		 	 ContactsContract.CommonDataKinds.Phone.DATA1,
                    		 	 ContactsContract.CommonDataKinds.Phone.TYPE,
                    		 	 ContactsContract.CommonDataKinds.Phone.LABEL
                     }, 
                     ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,  
                     null, null);
                
             // With no phone rows it returns "" at once, so neither email nor f.emails is touched.
             if(phoneNumber.getCount()<1){
            	 phoneNumber.close();
            	 return returnPhone;
             }
             int count = 0;
             while (phoneNumber.moveToNext()) {
             	// A null number throws here; the catch skips the rest of the phone step but the
             	// email query still runs.
             	String num = phoneNumber.getString(0).replace("-", "").replace("+86", "").replace("17951", "");
             	if(!Tools.isEmpty(num)){
             		if(count == 0){
             			returnPhone = num;
             		}
             		count++;
             		phoneNumSb.append(num).append(",");
             	}
             }
             // Numbers are joined with "," and split again; split drops the trailing empty piece,
             // so "111,222," gives {"111","222"}, but when every number was empty the result is
             // {""}.
             f.phoneNum = phoneNumSb.toString().split(",");

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(phoneNumber); 
		}
		Cursor emailCursor = null;
		try { 
              StringBuilder emailSb = new StringBuilder();
              emailCursor = context.getContentResolver().query(  
                      ContactsContract.CommonDataKinds.Email.CONTENT_URI,    
                      new String[]{
                    		  ContactsContract.CommonDataKinds.Email.DATA1
                      }, 
                      ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,  
                      null, null);
              // With no email rows f.emails keeps its old value and the first phone is still
              // returned.
              if(emailCursor.getCount()<1){
            	  emailCursor.close();
            	  return returnPhone;
              }
              while (emailCursor.moveToNext()) {  
            	  String enty = emailCursor.getString(0);
                  if(!Tools.isEmpty(enty)){
                	  emailSb.append(enty).append(",");  
                  }
              }  
              f.emails = emailSb.toString().split(",");
			  
		} catch (Exception e) {
			e.printStackTrace();  
		}finally{
			closeCursor(phoneNumber); 
			closeCursor(emailCursor);
		}
		return returnPhone;
	}
	
	/**
	 * Returns up to limit contacts whose _ID is greater than id, in ascending _ID order; to read
	 * the next page, pass the largest id of the previous result. No self filter and no pinyin are
	 * applied here.
	 */
	public ArrayList<Friend> loadAllContactInfo(Context context,long id){
		Log.d("xml", "load id:"+id);
		Cursor c = null;
		ArrayList<Friend> firends = new ArrayList<Friend>();
        try {
        	 ContentResolver cr = context.getContentResolver();  
             String where = ContactsContract.Contacts._ID + ">" + id;
             Log.d(TAG, where);
             c = cr.query(
            		ContactsContract.Contacts.CONTENT_URI, //URI
            		null,           //select查询的字段
            		where,          //where
            		null,           //where的参数
            		ContactsContract.Contacts._ID+" ASC " + " limit " + limit  //排序
            );  
            if(c!=null){
            	while (c.moveToNext())  
		        {  
		        	int cid=c.getInt(c.getColumnIndex(ContactsContract.Contacts._ID));	 
		            String name=c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
		            String IsPhone=c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
		            Friend f = new Friend();
		            // Phones and emails are loaded only when HAS_PHONE_NUMBER is positive, so a
		            // contact with only an email gets neither.
		            if (Integer.parseInt(IsPhone) > 0) 
                    { 
                       getContactPhoneAndEmail(context,cid,f);
		            }
		            f.id = cid;
		            f.ni = name;
		            f.isContact = true;
                    f.lable = "contact";
		            getPhotoForFriend(cr,c,f);
		            Log.d(TAG, f.toString());
		            firends.add(f);
		            
		        }  
		        // Closing here and again in finally is harmless, because closeCursor only skips
		        // null.
		        c.close();
            }
            
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(c);
		}
		return firends;
		
	}
	
	
	/**
	 * Null-tolerant close, so finally blocks can call it whether or not the query ran.
	 */
	private void closeCursor(Cursor c){
		if(c != null){
			c.close();
		}
	}
}

/*
 * Contact record with display, first and last names, phone and email lists and an invited flag,
 * set through chained with* methods. It orders contacts by display name, ignoring case. When
 * neither name part is set, it derives first and last names from the display name, and it offers a
 * getter-only view of names, phones and emails.
 */
package com.zennotec.model;

import java.util.List;

public class Contact implements Comparable{
	
    public String displayName; 

    public String lastName; 

    public String firstName; 

    public boolean isInvited; 
    public List phones, emails;
    
    /**
     * Lowercases both display names before comparing, so "ann" and "Ann" rank equal; a null
     * display name on either side throws NullPointerException.
     */
    public int compareTo(Contact contact){
        String lastContactName = this.getDisplayName().toLowerCase();
        String otherLastContactName = contact.getDisplayName().toLowerCase();
        return lastContactName.compareTo(otherLastContactName);
    }
    
	@Override
	public int compareTo(Object obj){
        Contact contact=(Contact)obj;
        return this.compareTo(contact);
    }
	
    /**
     * Falls back to the display name only when both parts are null, so " Ann Lee Smith " trims and
     * splits at the first space into "Ann". If just lastName is set, the null firstName is
     * returned.
     */
    public String getFormattedFirstName() {
    	if (firstName == null && lastName == null) {
    		String name = getDisplayName().trim();
    		String[] nameParts = name.split(" ", 2);
    		return nameParts[0];
    	}
		return firstName;
	}
	
    public String getFormattedLastName() {
    	if (firstName == null && lastName == null) {
    		String name = getDisplayName().trim();
    		// Runs of spaces collapse first, so "Ann   Lee  Smith" becomes "Ann Lee Smith" and
    		// yields "Lee Smith"; a one-word name yields null.
    		name = name.replaceAll(" +", " ");
    		String[] nameParts = name.split(" ", 2);
    		if (nameParts.length > 1) {
    			return nameParts[1];
    		}
    		return null;
    	}
		return lastName;
	}

 	public Object toJsonablePath2Object(){
 	    return new AsPath2JsonObject();
	}
	    
 	/**
 	 * The view reads the outer fields on every call, so changes made after toJsonablePath2Object
 	 * still show through.
 	 */
 	class AsPath2JsonObject{
	    public List getEmailAddresses() {
			return emails;
		}
	    public String getFirstName() {
			return firstName;
		}
	    public String getLastName() {
			return lastName;
		}
		public List getPhoneNumbers() {
			return phones;
		}
  	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * isInvited is not checked, so a contact with only that flag set still counts as having no
	 * data.
	 */
	public boolean hasNoData() {
		return emails == null && phones == null && displayName == null && firstName == null && lastName == null;
	}

	public Contact withDisplayName(String string) {
		this.displayName = string;
		return this;
	}
	
	public Contact withFirstName(String string) {
		this.firstName = string;
		return this;
	}
	
	public Contact withLastName(String string) {
		this.lastName = string;
		return this;
	}

	public Contact withPhones(List list) {
		this.phones = list;
		return this;
	}

	public Contact withEmails(List list) {
		this.emails = list;
		return this;
	}
	
	@Override
	public String toString() {
		return getDisplayName();
	}

}

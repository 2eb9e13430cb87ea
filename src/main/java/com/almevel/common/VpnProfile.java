/*
 * Holds the settings of one VPN connection, both the general fields and the IPsec certificate, key
 * and cipher values, and flattens them into a Parcel so they can cross process boundaries. The
 * order of the writes defines the layout that any reader must follow field by field.
 */
package com.almevel.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VpnProfile implements Parcelable {

	/**
	 * Profile label; it is written twice into the parcel.
	 */
	private String name;
	
	/** Address of the gateway/concentrator */
	private String gateway;

    /** Username to use for authentication */
    private String username;

    /** Password to use for authentication */
    private String password;
    
    /** Enable IPv6 support **/
    private boolean ipv6;     
    
    /** Route all traffic through VPN? */
    private boolean routeAll; 

    /** DNS Servers */
    private List<String> dnsServers;    
    
    /** Selected Routes inside VPN */
    private List<String> routes;    

    
    // ------------   IPSec variables
    
    /** Path or URI (<scheme>:<location> string) to the CA file to use for IPsec */
    private String certificate;
    
    /** Path or URI (<scheme>:<location> string) to the user file to use for IPsec */
    private String userCert;

    /** Path or URI (<scheme>:<location> string) to the private key file to use for IPsec */
    private String privateKey;    
    
    /**
     * CA certificate entries, flattened as a string list right after the private key.
     */
    private List<String> caCerts;
    
    /** The supported cipher parameters */
    private String cipher;
    
    /** The supported authentication method */
    private String auth;
    
    /** The proxy information if any */
    private String proxy;
    
    /* Local identifier */
    private String localId;   
    
	
    

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     * @return a bitmask indicating the set of special object types marshaled
     * by the Parcelable.
     */	
	@Override
	public int describeContents() {
	
		// Zero, because none of the flattened fields is a file descriptor.
		return 0;
	}

	/**
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */		
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Write all the variables
		dest.writeString(name);
        dest.writeString(gateway);
        dest.writeString(username);
        dest.writeString(password);
        // Each boolean takes one byte, 1 or 0, so a reader must use readByte for these two fields.
        dest.writeByte((byte) (ipv6 ? 1:0));        
        dest.writeByte((byte) (routeAll ? 1:0)); 
        // The name is written a second time here, between routeAll and the DNS list, so a reader
        // has to consume it at this position to stay aligned.
        dest.writeString(name);
        
        // support the arrays
     
        dest.writeStringList(dnsServers);        dest.writeStringList(routes);
        
        // IPSec
		dest.writeString(certificate);
		dest.writeString(userCert);
		dest.writeString(privateKey);

		// List fields may be null; writeStringList records a null list differently from an empty
		// one.
		dest.writeStringList(caCerts);
		
		dest.writeString(cipher);
		dest.writeString(auth);
		dest.writeString(proxy);
		dest.writeString(localId);      
	}
	
}

/*
 * Stores one Kodi server's address, port, display name and optional login, and builds the URLs
 * used to reach it. When both an IP address and a hostname are set, checkConnectivity probes the
 * IP first and, if only the hostname answers, switches getUrl to the hostname. That success and
 * choice stay cached in two flags until resetConnectivityCheck clears them, so checkConnectivity
 * should run before getUrl is relied on.
 */
package com.zendatra.kodi;

import android.text.TextUtils;

import com.zendatra.util.NetworkHelper;
import com.zendatra.util.StringUtils;

public class KodiHost {
	private static final int CONNECTIVITY_TIMEOUT = 1000;

	private String username_;
	private String password_;
	private String ipAddress_;
	private String hostname_;
	private Integer port_;
	private String name_;
	private String wifiName_;

	private Integer dbId_;

    private Integer version_;

	/**
	 * Set only when the IP probe failed and the hostname probe succeeded, and read by
	 * getURLAddress when both addresses exist.
	 */
	private boolean hostNameOverIpAddress_ = false;
	/**
	 * Once true, checkConnectivity answers true without probing again.
	 */
	private boolean connectivityChecked_ = false;

	public KodiHost(String hostname, Integer port) {
		hostname_ = hostname;
		port_ = port;
	}

	public KodiHost(String ipAddress, String hostname, Integer port, String name, String wifiName){
		ipAddress_ = ipAddress;
		hostname_ = hostname;
		port_ = port;
		name_ = name;
		wifiName_ = wifiName;
	}

	public String getIpAddress() {
		return ipAddress_;
	}

	public String getHostname(){
		return hostname_;
	}

	/**
	 * A host built with a null port has URLs without a port, so it answers HTTP's port 80.
	 */
	public int getPort(){
		return port_ != null ? port_ : 80;
	}

	public String getName() {
		// With no name set, this falls back to the hostname, then to the IP address, which may
		// itself be null.
		if (StringUtils.isBlank(name_)) {
			if (!StringUtils.isBlank(hostname_)) {
				return hostname_;
			} else {
				return ipAddress_;
			}
		}

		return name_;
	}

	public String getWifiName(){
		return wifiName_;
	}

	public String getPassword() {
		return password_;
	}

	public String getUsername() {
		return username_;
	}

	public void setUsernamePassword(String username, String password) {
		username_ = username;
		password_ = password;
	}

	public boolean hasUsernamePassword() {
		// A username with an empty password, or the reverse, still counts as having credentials.
		return !TextUtils.isEmpty(username_) || !TextUtils.isEmpty(password_);
	}

    @Override
    public String toString() {
		// Uses name_ directly, so an unnamed host prints as "null (...)" rather than getName's
		// fallback.
		return String.format("%s (%s)", name_, getUrl());
    }

	private String getURLAddress(){
		// Picks the IP address unless the hostname fallback was chosen, and returns hostname_ when
		// the IP is blank even if the hostname is blank too.
		if(StringUtils.isBlank(ipAddress_)){
			return hostname_;
		}
		else if(StringUtils.isBlank(hostname_)){
			return ipAddress_;
		}
		else {
			return hostNameOverIpAddress_ ? hostname_ : ipAddress_;
		}
	}

	private boolean isBothHostAndIp(){
		if(!StringUtils.isBlank(ipAddress_) && !StringUtils.isBlank(hostname_)){
			return true;
		}
		return false;
	}

	public boolean checkConnectivity(){
		if(connectivityChecked_){
			return true;
		}
		// Example: IP unreachable but hostname reachable, so the second probe succeeds and later
		// getUrl calls use the hostname.
		boolean isAvailable = NetworkHelper.isHostAvailable(getURLAddress(), getPort(), CONNECTIVITY_TIMEOUT);
		if(isAvailable){
			connectivityChecked_ = true;
		}
        else if(isBothHostAndIp()){
            // Fall back to the hostname when the IP address is unreachable
            isAvailable = NetworkHelper.isHostAvailable(hostname_, getPort(), CONNECTIVITY_TIMEOUT);
            if (isAvailable) {
                connectivityChecked_ = true;
                hostNameOverIpAddress_ = true;
            }
        }

        return isAvailable;
	}

	public String getUrl() {
		return appendPort(getURLAddress());
	}

	public String getUrlHost() {
		if(StringUtils.isBlank(hostname_)){
			return null;
		}
		return appendPort(hostname_);
	}

	public String getUrlIP(){
		if(StringUtils.isBlank(ipAddress_)){
			return null;
		}
		return appendPort(ipAddress_);
	}

	private String appendPort(String url){
		if(port_!=null){
			return url + ":" + port_;
		}
		else{
			return url;
		}
	}

	public String getUrlWithPass() {
		String url = getUrl();

		if (hasUsernamePassword()) {
			// Example: user "kodi", password "pw" and URL "host:8080" give "kodi:pw@host:8080",
			// with the parts inserted unchanged.
			return String.format("%s:%s@%s", username_, password_, url);
		}

		return url;
	}

	public String getCredentials() {
		if (hasUsernamePassword()) {
			return String.format("%s:%s", username_, password_);
		}

		return null;
	}

	public boolean isSameHost(KodiHost other) {
		// Ports are compared as getPort answers them. Hostname and IP are compared only when both
		// sides set them.
		if (other.getPort() != getPort()) {
			return false;
		}
		if (!TextUtils.isEmpty(hostname_) && !TextUtils.isEmpty(other.hostname_)) {
			if (!hostname_.equals(other.hostname_)) {
				return false;
			}
		}
		if (!TextUtils.isEmpty(ipAddress_) && !TextUtils.isEmpty(other.ipAddress_)) {
			if (!ipAddress_.equals(other.ipAddress_)) {
				return false;
			}
		}

		return true;
	}

	public void setDbId(Integer dbId) {
		dbId_ = dbId;
	}

	public Integer getDbId(){
		return dbId_;
	}

    public void setVersion(Integer version){version_ = version;}

    public Integer getVersion(){return version_;}

    public void resetConnectivityCheck() {
		// After this, the next checkConnectivity probes again, starting from the IP address.
		connectivityChecked_ = false;
		hostNameOverIpAddress_ = false;
	}

	public void setIpAddress(String ipAddress) {
		ipAddress_ = ipAddress;
	}
}

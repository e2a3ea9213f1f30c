/*
 * Mutable record of DNS lookup details: the main and backup DNS server addresses, the address a
 * domain resolved to and the user's address, plus a URL and a status. toString joins all six
 * fields into one bracketed line and prints null for any string not yet set.
 */
package com.zaltatro.fm.entry;

public class CollectInfo {
	/** 获取DNS IP地址 */
	private String dnsMain;
	/** 获取备用DNS的IP地址 */
	private String dnsBackup;
	/** 从主DNS获取的域名的ip */
	private String domainIp;
	/** 用户的原始IP */
	private String userIp;
	private String url;
	private int status;

	public String getDnsMain() {
		return dnsMain;
	}

	public void setDnsMain(String dnsMain) {
		this.dnsMain = dnsMain;
	}

	public String getDnsBackup() {
		return dnsBackup;
	}

	public void setDnsBackup(String dnsBackup) {
		this.dnsBackup = dnsBackup;
	}

	public String getDomainIp() {
		return domainIp;
	}

	public void setDomainIp(String domainIp) {
		this.domainIp = domainIp;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	@Override
	public String toString() {
		return "CollectInfo [dns_main=" + dnsMain + ", dns_backup=" + dnsBackup + ", doname_ip=" + domainIp
				+ ", user_ip=" + userIp + ", url=" + url + ", status=" + status + "]";
	}
}

package com.beldanix.amsip;

/*
 * Stand-in for the vendor's Java side of its native SIP and media engine (amsip SDK, not shipped
 * with the sources): the SIP account that AmsipService fills in and reads back.
 */
public class AmsipAccount {

	private String domain;
	private String userid;
	private String transport;
	private String passwd;
	private String identity;
	private String outboundProxy;
	private int registerInterval;
	private boolean echoCancellation;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTransport() {
		return transport;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getOutboundProxy() {
		return outboundProxy;
	}

	public void setOutboundProxy(String outboundProxy) {
		this.outboundProxy = outboundProxy;
	}

	public int getRegisterInterval() {
		return registerInterval;
	}

	public void setRegisterInterval(int registerInterval) {
		this.registerInterval = registerInterval;
	}

	public boolean isEchoCancellation() {
		return echoCancellation;
	}

	public void setEchoCancellation(boolean echoCancellation) {
		this.echoCancellation = echoCancellation;
	}

	/** An account can register once it has an identity, a domain and a user. */
	public boolean isDefined() {
		return identity != null && identity.length() > 0
				&& domain != null && domain.length() > 0
				&& userid != null && userid.length() > 0;
	}
}

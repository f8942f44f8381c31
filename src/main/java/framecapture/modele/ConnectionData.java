/*
 * Carries the settings for a connection with a contact: the contact, three foreign ports, three
 * local ports, a client port and a wantsToCall value, all held as strings except the contact. It
 * is a plain serializable bean with no checks of its own, and every field is read and written only
 * through its getter and setter.
 */
package framecapture.modele;

import java.io.Serializable;

public class ConnectionData implements Serializable {

	//the version that the other hosts' requests are written with
	private static final long serialVersionUID = -3056947435603558641L;
	/**
	 * Serializing an instance with a non-null contact needs Contact to be serializable too,
	 * otherwise writing it throws NotSerializableException.
	 */
	private Contact contact;
	/**
	 * Ports are kept as text, and nothing here parses them or checks their range.
	 */
	private String foreignAudioport;
	private String foreignVideoport;
	private String foreignMessageport;
	private String audioPort;
	private String messagePort;
	private String videoPort;
	private String clientPort;
	private String wantsToCall;

	/**
	 * Leaves every field null until the setters fill them in.
	 */
	public ConnectionData() {

	}

	/**
	 * The nine arguments are positional and all strings after the contact, so order matters: the
	 * foreign ports come as audio, video, message, but the local ports come as audio, message,
	 * video.
	 */
	public ConnectionData(Contact contact, String foreignAudioport,
			String foreignVideoport, String foreignMessageport,
			String audioPort, String messagePort, String videoPort,
			String clientPort, String wantsToCall) {
		super();
		this.contact = contact;
		this.foreignAudioport = foreignAudioport;
		this.foreignVideoport = foreignVideoport;
		this.foreignMessageport = foreignMessageport;
		this.audioPort = audioPort;
		this.messagePort = messagePort;
		this.videoPort = videoPort;
		this.clientPort = clientPort;
		this.wantsToCall = wantsToCall;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getForeignVideoport() {
		return foreignVideoport;
	}

	public void setForeignVideoport(String foreignVideoport) {
		this.foreignVideoport = foreignVideoport;
	}

	public String getForeignMessageport() {
		return foreignMessageport;
	}

	public void setForeignMessageport(String foreignMessageport) {
		this.foreignMessageport = foreignMessageport;
	}

	public String getAudioPort() {
		return audioPort;
	}

	public void setAudioPort(String audioPort) {
		this.audioPort = audioPort;
	}

	public String getMessagePort() {
		return messagePort;
	}

	public void setMessagePort(String messagePort) {
		this.messagePort = messagePort;
	}

	public String getVideoPort() {
		return videoPort;
	}

	public void setVideoPort(String videoPort) {
		this.videoPort = videoPort;
	}

	public String getClientPort() {
		return clientPort;
	}

	public void setClientPort(String clientPort) {
		this.clientPort = clientPort;
	}

	public String getWantsToCall() {
		return wantsToCall;
	}

	public void setWantsToCall(String wantsToCall) {
		this.wantsToCall = wantsToCall;
	}

	public String getForeignAudioport() {
		return foreignAudioport;
	}

	public void setForeignAudioport(String foreignAudioport) {
		this.foreignAudioport = foreignAudioport;
	}

}

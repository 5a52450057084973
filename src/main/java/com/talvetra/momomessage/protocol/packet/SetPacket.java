/*
 * Builds a "set" request as JSON with "_", the namespace and optional data, used both as the byte
 * body and as toString.
 */
package com.talvetra.momomessage.protocol.packet;

import com.talvetra.im.IMJPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPacket extends IMJPacket {
	private String ns;
	private String data;
	
	public SetPacket(String ns) {
		this.ns = ns;
	}
	
	public SetPacket(String ns, String data) {
		this.ns = ns;
		this.data = data;
	}
	
	public String getData() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public JSONObject toJSONObject() {
		// A new object on each call, so no data from an earlier call can remain.
		JSONObject o = new JSONObject();
		try {
			o.put("_", "set");
			o.put("ns", ns);
			// Null data leaves the key out entirely.
			o.putOpt("data", data);
		} catch (JSONException e) {
		}
		return o;
	}

	@Override
	public byte[] getBody() {
		return toJSONObject().toString().getBytes();
	}
	
	@Override
	public String toString() {
		return toJSONObject().toString();
	}
}

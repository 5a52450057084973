/*
 * Builds a "get" request as JSON holding "_" = "get", the id, the namespace and optional data,
 * used both as the byte body and as toString. One JSONObject is kept and refilled on each call, so
 * every output shows the fields at call time.
 */
package com.talvetra.momomessage.protocol.packet;

import com.talvetra.im.IMJPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPacket extends IMJPacket {
	private String id;
	private String ns;
	private String data;
	JSONObject jsonObj = new JSONObject();
	
	public GetPacket(String ns) {
		this.ns = ns;
	}
	
	public GetPacket(String ns, String data) {
		this.ns = ns;
		this.data = data;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String getNameSpace() {
		return this.ns;
	}
	
	public String getData() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public JSONObject toJSONObject() {
		try {
			jsonObj.put("_", "get");
			jsonObj.put("id", this.id);
			jsonObj.put("ns", this.ns);
			// Drops the old "data" first because putOpt adds nothing for null, so cleared data
			// would otherwise stay in the shared object.
			jsonObj.remove("data");
			jsonObj.putOpt("data", this.data);
		} catch (JSONException e) {
		}
		return jsonObj;
	}

	@Override
	public byte[] getBody() {
		return toJSONObject().toString().getBytes();
	}
	
	@Override
	public String toString() {
		return toJSONObject().toString();
	}
	
	@Override
	public String getAction() {
		return "get";
	}
}

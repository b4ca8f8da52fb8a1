/*
 * Holds the outcome of an API call as a status string, a JSON payload and an error message.
 * Success means the status equals "ok". The static factories build a "failed" response from an
 * exception message or from given text, and failIfNull turns a response with missing or JSON-null
 * data into a failure.
 */
package fm.xiami.api;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class ApiResponse implements Serializable{
	private static final long serialVersionUID = 7244092548780513597L;
	
	private String status;
	private JsonElement data;
	private String err = null;
	public static ApiResponse getFailedResponse(Exception e){
		ApiResponse resp = new ApiResponse();
		resp.status = "failed";
		resp.err = e.getMessage();
		return resp;
	}
	
	public static ApiResponse getFailedResponse(String e){
		ApiResponse resp = new ApiResponse();
		resp.status = "failed";
		resp.err = e;
		return resp;
	}
	
	
	public void setStatus(String status) {
		this.status = status;
	}

	public void setData(JsonElement data) {
		this.data = data;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public String getStatus() {
		return status;
	}

	public JsonElement getData() {
		return data;
	}

	public String getErr() {
		return err;
	}

	public boolean isSuccess(){
		return "ok".equals(status);
	}
	
	public void failIfNull(){
		if (data == null || data.isJsonNull()){
			status = "failed";
			err = "response is null";
		}
	}
}

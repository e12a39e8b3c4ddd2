/*
 * Turns a JSON response's "error" member into a DataException and throws it; throwIfNeeded is the
 * entry point, and Gson fills code and message by field name.
 */
package ls.wizzbe.tablette.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DataException extends Exception {

	private static final long serialVersionUID = -9051811679374748731L;
	private int code;
	private String message;
	
	/**
	 * Gson calls this no-argument constructor, so fields absent from the JSON stay 0 and null.
	 */
	private DataException()
	{	}
	
	public DataException(int code, String message)
	{
		this.code = code;
		this.message = message;
	}
	
	public DataException(String message)
	{
		// -1 marks an error built without a server code.
		this.code = -1;
		this.message = message;
	}
	
	private static DataException getErrorAsException(JsonObject object)
	{
		if(hasError(object))
		{
			//On récupère l'objet error sous forme d'élément JSON
			JsonElement error = object.get("error"); 			
			return new Gson().fromJson(error, DataException.class);
		}
		return null;
	}
	
	private static boolean hasError(JsonObject object)
	{
		return object.has("error");
	}
	
	public static void throwIfNeeded(JsonObject object) throws DataException
	{
		DataException exception = getErrorAsException(object);
		if(exception != null)
		{
			throw exception;
		}
	}
	
	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	@Override
	public String toString() {
		// For code 3 and message "x" this gives "errorCode: 3 errorMessage: x".
		return "errorCode: " + String.valueOf(getCode()) + " errorMessage: " + getMessage();
	}
}

/*
 * Hands an IAmsipService to clients in the same process, which cast the IBinder they receive to
 * this class.
 */
package ls.wizzbe.tablette.utils.amsip;

import android.os.Binder;

import com.beldanix.amsip.IAmsipService;

class AmsipServiceBinder extends Binder 
{
	private IAmsipService  service = null;

	public AmsipServiceBinder(IAmsipService service) 
	{
		super();
		this.service = service;
	}

	public IAmsipService getService()
	{
		return service;
	}
}

/*
 * Declares an empty class with only a no-argument constructor.
 */
package Services.webservice;

public class RemoteService {

	public RemoteService() {
	}
}

package ls.wizzbe.tablette.utils;

/**
 * Résultat d'une AsyncTask : soit la valeur obtenue, soit l'erreur survenue.
 *
 * @param <T> type de la valeur obtenue
 */
public class AsyncTaskResult<T> {

	private T result;
	private Exception error;

	public AsyncTaskResult(T result) {
		this.result = result;
	}

	public AsyncTaskResult(Exception error) {
		this.error = error;
	}

	public boolean hasError() {
		return error != null;
	}

	public T getResult() {
		return result;
	}

	public Exception getError() {
		return error;
	}
}

// Stand-in for the app server: thrown to have the container roll the transaction back.
package weblogic.transaction.internal;

public class AppSetRollbackOnlyException extends RuntimeException {

	public AppSetRollbackOnlyException() {
		super("The application set the transaction to roll back");
	}
}

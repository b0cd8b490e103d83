/**
 * Client-side RMI proxy for DbI_Interface: both interface methods are forwarded through the
 * RemoteRef given to the constructor, using Method objects looked up once in the static
 * initializer. Each call packs its arguments into an array and goes through invoke, which casts
 * the reply to String, rethrows runtime and remote exceptions unchanged, and wraps any other
 * checked exception in UnexpectedException.
 */
public final class DbIServer_Stub extends java.rmi.server.RemoteStub
        implements DbI_Interface {
    private static final java.lang.reflect.Method doMenuActionMethod;
    private static final java.lang.reflect.Method getDbconNameMethod;

    static {
        try {
            doMenuActionMethod = DbI_Interface.class.getMethod("doMenuAction",
                    new Class[]{String.class});
            getDbconNameMethod = DbI_Interface.class.getMethod("getDbconName",
                    new Class[]{int.class});
        } catch (NoSuchMethodException e) {
            // A missing interface method is turned into an Error, so the class fails to load
            // instead of failing on the first call.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public DbIServer_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    public String doMenuAction(String action) throws java.rmi.RemoteException {
        return invoke(doMenuActionMethod, new Object[]{action}, 5536611390007927695L);
    }

    public String getDbconName(int i) throws java.rmi.RemoteException {
        return invoke(getDbconNameMethod, new Object[]{Integer.valueOf(i)},
                -9220837897071930813L);
    }

    private String invoke(java.lang.reflect.Method method, Object[] params, long hash)
            throws java.rmi.RemoteException {
        try {
            // The long constant passed by each caller is the per-method hash the RMI reference
            // sends to select the remote method.
            return (String) ref.invoke(this, method, params, hash);
        } catch (RuntimeException | java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

}

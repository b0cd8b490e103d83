/**
 * Dispatches incoming RMI calls for the two remote methods, reading the marshalled argument,
 * calling DbIServer and writing the result back. The operation is found either from a per-method
 * hash or from a position checked against the interface hash.
 */
public final class DbIServer_Skel implements java.rmi.server.Skeleton {
    private static final java.rmi.server.Operation[] operations = {
            new java.rmi.server.Operation("java.lang.String doMenuAction(java.lang.String)"),
            new java.rmi.server.Operation("java.lang.String getDbconName(int)")
    };

    private static final long interfaceHash = -3641859597407186408L;

    public void dispatch(java.rmi.Remote remote, java.rmi.server.RemoteCall call, int opnum, long hash)
            throws Exception {
        // A negative opnum means the stub named the method by its method hash, which is mapped to
        // an index into operations; an unknown hash is rejected.
        if (opnum < 0) {
            if (hash == 5536611390007927695L) {
                opnum = 0;
            } else if (hash == -9220837897071930813L) {
                opnum = 1;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // A non-negative opnum comes with the interface hash instead, and a mismatch means the
            // stub was built for another interface.
            if (hash != interfaceHash) {
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
            }
        }

        DbIServer server = (DbIServer) remote;
        switch (opnum) {
            case 0:
                String action;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    action = (String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // The argument stream is released before the server method runs, and in
                    // finally, so it is freed even when reading fails.
                    call.releaseInputStream();
                }

                String result = server.doMenuAction(action);
                try {
                    // getResultStream(true) marks a normal return; exceptions from doMenuAction
                    // leave dispatch without being written here.
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            case 1:
                int index;

                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // The index is read as a primitive int, so only IOException can arise here.
                    index = in.readInt();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                String name = server.getDbconName(index);
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject(name);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }

                break;
            default:
                throw new java.rmi.UnmarshalException("invalid method number");
        }
    }

    public java.rmi.server.Operation[] getOperations() {
        // A clone is returned so callers cannot replace entries in the shared static array.
        return operations.clone();
    }

}

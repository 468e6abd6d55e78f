/*
 * Holds one MpModuleMiningDao created when the class loads, and hands that same instance to every
 * caller.
 */
package net.quatenex.szxy.zj.android.db;

public abstract class DaoFactory {

    private static final MpModuleMiningDao mpModuleMiningDao = new MpModuleMiningDao();
    
    
    public static MpModuleMiningDao getMpmoduleminingdao() {
        return mpModuleMiningDao;
    }
}

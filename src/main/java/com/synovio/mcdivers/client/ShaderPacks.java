package com.synovio.mcdivers.client;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.neoforged.fml.ModList;

/**
 * Whether a shader pack is drawing the world. Shader packs come from a shader mod (Iris or its
 * port Oculus); without one loaded there is never a pack. The mod is asked through its public
 * API by reflection, so this class has no link to its classes.
 */
public final class ShaderPacks {

    private static final String[] SHADER_MODS = {"iris", "oculus"};
    /** Iris's API class; Oculus ships the same one. */
    private static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";

    @Nullable
    private static Method getInstance;
    @Nullable
    private static Method isShaderPackInUse;
    /**
     * Set on the first lookup whether it worked or not, so reflection runs only once.
     */
    private static boolean looked;

    private ShaderPacks() {}

    public static boolean inUse() {
        // Checked on every call, before the lookup, so without a shader mod nothing is reflected.
        if (!shaderModLoaded()) return false;
        if (!looked) {
            looked = true;
            try {
                Class<?> api = Class.forName(IRIS_API);
                getInstance = api.getMethod("getInstance");
                isShaderPackInUse = api.getMethod("isShaderPackInUse");
            } catch (ReflectiveOperationException | LinkageError e) {
                getInstance = null;
                isShaderPackInUse = null;
            }
        }
        if (getInstance == null || isShaderPackInUse == null) {
            // A shader mod without the API we know: assume its pack is on, which keeps the
            // drawing at the stage that works with packs.
            return true;
        }
        try {
            // getInstance is static, hence the null receiver; the pack question is asked of the
            // returned instance on each call.
            return (Boolean) isShaderPackInUse.invoke(getInstance.invoke(null));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A failing call is treated like a missing API: the pack is assumed on.
            return true;
        }
    }

    private static boolean shaderModLoaded() {
        ModList mods = ModList.get();
        // With no mod list available, no shader mod is reported.
        if (mods == null) return false;
        for (String id : SHADER_MODS) {
            if (mods.isLoaded(id)) return true;
        }
        return false;
    }
}

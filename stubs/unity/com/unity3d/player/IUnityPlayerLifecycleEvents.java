// Stand-in for the Unity engine's player lifecycle callbacks (the engine is not rebuilt here):
// the two events that UnityPlayerActivity handles.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}

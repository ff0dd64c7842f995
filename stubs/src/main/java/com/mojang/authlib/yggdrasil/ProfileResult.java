// Stand-in for authlib's ProfileResult: the profile a session service answered with.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}

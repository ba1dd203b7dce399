/*
 * Renders the account screen from the activation flag and current user that ApiClient publishes as
 * flows. Once activation is true, it fetches the device list from the server. It then pushes the
 * returned user back into ApiClient's flow and saved session, and keeps the device count locally.
 * The content branches on activation. An activated account with a known user gets summary, stats,
 * details, support and sign-out items. Any other state gets the activation card. The actions and
 * about cards follow in both cases.
 */
package com.renmerix.music.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.AndroidUserProfile
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.theme.melodyBg
import com.renmerix.music.ui.theme.melodyTextMuted

@Composable
fun ProfileScreen(
    onOpenActivation: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val isActivated by ApiClient.isActivatedFlow.collectAsState()
    val currentUser by ApiClient.currentUserFlow.collectAsState()
    // Keyed on currentUser, so every new emission from the shared flow resets liveUser to that
    // value. This includes the fetched user once setCurrentUser republishes it.
    var liveUser by remember(currentUser) { mutableStateOf(currentUser) }
    // Shows 1 until the fetch answers, and stays 1 when the count is absent.
    var activeDevicesCount by remember { mutableStateOf(1) }

    // Refresh the profile and the active device count from the server once activated
    LaunchedEffect(isActivated) {
        // The effect restarts whenever isActivated changes, but only a true value fetches. A
        // switch back to false cancels any request still in flight.
        if (isActivated) {
            try {
                val resp = ApiClient.service.getDevices()
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // The body is an untyped map, so the nested user arrives as a generic map
                    // rather than a profile object.
                    val u = body?.get("user") as? Map<*, *>
                    if (u != null) {
                        // The map is serialised back to JSON and parsed again so that Gson can
                        // bind its fields to AndroidUserProfile.
                        val fresh = Gson().fromJson(
                            Gson().toJson(u),
                            AndroidUserProfile::class.java
                        )
                        // Local state is set first so this screen updates at once. The shared flow
                        // and the stored session follow, using an empty token when none is held.
                        liveUser = fresh
                        ApiClient.setCurrentUser(fresh)
                        ApiClient.saveSession(context, ApiClient.deviceToken ?: "", fresh)
                    }
                    // Reads the count as Number because Gson parses untyped JSON numbers as
                    // Double, so 3.0 becomes 3. This runs on any successful response, even one
                    // without a user.
                    activeDevicesCount = (body?.get("count") as? Number)?.toInt() ?: 1
                }
            } catch (e: Exception) {
                // Failures are only logged, and the screen keeps showing the previous user and
                // count.
                e.printStackTrace()
            }
        }
    }

    // When liveUser is null, the value read directly from ApiClient is used instead.
    val userInfo = liveUser ?: ApiClient.currentUser
    val likedSongIds by MelodyPlayerManager.likedSongIds.collectAsState()

    val glassCardBrush = Brush.verticalGradient(
        listOf(Color(0x16FFFFFF), Color(0x0AFFFFFF)),
    )

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(melodyBg)
            .statusBarsPadding()
            .padding(horizontal = 20.dp),
    ) {
        item {
            Spacer(Modifier.height(22.dp))
            Text(
                text = "ACCOUNT",
                color = melodyTextMuted,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 1.4.sp,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = if (isActivated && userInfo != null) "Your Profile" else "Account",
                color = Color.White,
                fontSize = 27.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))
        }

        // Both conditions are needed. An activated session whose user is still null falls through
        // to the activation card.
        if (isActivated && userInfo != null) {
            item { ProfileSummaryCard(glassCardBrush, userInfo) }
            item {
                ProfileStatsCard(
                    glassCardBrush = glassCardBrush,
                    likedSongIds = likedSongIds,
                    activeDevicesCount = activeDevicesCount,
                )
            }
            item {
                ProfileDetailsCard(
                    glassCardBrush = glassCardBrush,
                    user = userInfo,
                    clipboardManager = clipboardManager,
                    context = context,
                )
            }
            item {
                ProfileSupportCard(
                    glassCardBrush = glassCardBrush,
                )
            }
            item {
                ProfileSignOutButton(
                    context = context,
                )
            }
        } else {
            item {
                ProfileActivationCard(
                    glassCardBrush = glassCardBrush,
                    onOpenActivation = onOpenActivation,
                )
            }
        }

        // Sits outside the branch, so it appears whether or not the account is activated.
        item {
            ProfileActionsCard(
                glassCardBrush = glassCardBrush,
                context = context,
                clipboardManager = clipboardManager,
            )
        }
        item {
            ProfileAboutCard(
                glassCardBrush = glassCardBrush,
                context = context,
            )
        }
    }
}

@Composable
private fun ProfileSummaryCard(
    glassCardBrush: Brush,
    user: AndroidUserProfile,
) {
    PlanLabel(user)
}

@Composable
private fun ProfileStatsCard(
    glassCardBrush: Brush,
    likedSongIds: Set<Long>,
    activeDevicesCount: Int,
) {
}

@Composable
private fun ProfileDetailsCard(
    glassCardBrush: Brush,
    user: AndroidUserProfile,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    context: Context,
) {
}

@Composable
private fun ProfileSupportCard(
    glassCardBrush: Brush,
) {
}

@Composable
private fun ProfileSignOutButton(
    context: Context,
) {
}

@Composable
private fun ProfileActivationCard(
    glassCardBrush: Brush,
    onOpenActivation: () -> Unit,
) {
}

@Composable
private fun ProfileActionsCard(
    glassCardBrush: Brush,
    context: Context,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
) {
}

@Composable
private fun ProfileAboutCard(
    glassCardBrush: Brush,
    context: Context,
) {
}

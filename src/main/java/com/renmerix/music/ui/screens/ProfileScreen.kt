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
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import com.renmerix.music.ui.theme.MelodyDestructive
import com.renmerix.music.ui.theme.MelodyGlassBorder as melodyGlassBorder
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary
import com.renmerix.music.ui.theme.MelodyTextSecondary as melodyTextSecondary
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
import com.renmerix.music.ui.theme.MelodyBg as melodyBg
import com.renmerix.music.ui.theme.MelodyTextMuted as melodyTextMuted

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
                        ApiClient.currentUser = fresh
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

/** The frame every card of this tab shares: a rounded glass panel with a hairline border. */
@Composable
private fun GlassCard(glassCardBrush: Brush, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 14.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(glassCardBrush)
            .border(0.75.dp, melodyGlassBorder, RoundedCornerShape(22.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

@Composable
private fun CardRow(label: String, value: String, action: (@Composable () -> Unit)? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = melodyTextMuted, fontSize = 11.sp)
            Text(value, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        action?.invoke()
    }
}

@Composable
private fun ProfileSummaryCard(
    glassCardBrush: Brush,
    user: AndroidUserProfile,
) {
    GlassCard(glassCardBrush) {
        Text("${user.firstName} ${user.surname}".trim(), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        PlanLabel(user)
    }
}

@Composable
private fun ProfileStatsCard(
    glassCardBrush: Brush,
    likedSongIds: Set<Long>,
    activeDevicesCount: Int,
) {
    GlassCard(glassCardBrush) {
        CardRow("Liked songs", "${likedSongIds.size}")
        CardRow("Active devices", "$activeDevicesCount")
    }
}

@Composable
private fun ProfileDetailsCard(
    glassCardBrush: Brush,
    user: AndroidUserProfile,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    context: Context,
) {
    GlassCard(glassCardBrush) {
        CardRow("Mobile", user.mobile)
        CardRow("Email", user.email ?: "Not set")
        CardRow("Plan expires", user.expiresAt ?: "Never")
        CardRow("Licence key", user.formattedKey) {
            TextButton(onClick = {
                clipboardManager.setText(AnnotatedString(user.licenceKey))
                Toast.makeText(context, "Licence key copied", Toast.LENGTH_SHORT).show()
            }) { Text("Copy", color = melodyPrimary) }
        }
    }
}

@Composable
private fun ProfileSupportCard(
    glassCardBrush: Brush,
) {
    GlassCard(glassCardBrush) {
        Text("Support", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text("Questions about your plan or key? Write to us with your device ID below.", color = melodyTextSecondary, fontSize = 13.sp)
    }
}

@Composable
private fun ProfileSignOutButton(
    context: Context,
) {
    Button(
        onClick = { ApiClient.clearSession(context) },
        modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = MelodyDestructive, contentColor = Color.White),
    ) { Text("Sign out") }
}

@Composable
private fun ProfileActivationCard(
    glassCardBrush: Brush,
    onOpenActivation: () -> Unit,
) {
    GlassCard(glassCardBrush) {
        Text("Activate Melody", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text("Enter your licence key to sync your liked songs and playlists across devices.", color = melodyTextSecondary, fontSize = 13.sp)
        Button(
            onClick = onOpenActivation,
            colors = ButtonDefaults.buttonColors(containerColor = melodyPrimary, contentColor = Color.White),
        ) { Text("Activate") }
    }
}

@Composable
private fun ProfileActionsCard(
    glassCardBrush: Brush,
    context: Context,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
) {
    GlassCard(glassCardBrush) {
        CardRow("Device ID", ApiClient.deviceId) {
            TextButton(onClick = {
                clipboardManager.setText(AnnotatedString(ApiClient.deviceId))
                Toast.makeText(context, "Device ID copied", Toast.LENGTH_SHORT).show()
            }) { Text("Copy", color = melodyPrimary) }
        }
    }
}

@Composable
private fun ProfileAboutCard(
    glassCardBrush: Brush,
    context: Context,
) {
    val version = remember(context) {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "?"
    }
    GlassCard(glassCardBrush) {
        CardRow("About", "${context.applicationInfo.loadLabel(context.packageManager)} $version")
    }
}

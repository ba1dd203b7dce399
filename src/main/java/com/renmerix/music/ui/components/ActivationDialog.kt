/*
 * Shows a modal dialog for activating the device with a licence key, or for requesting a free key
 * from the server and passing it on to activation. All state lives in remembered Compose state
 * inside the composable: the selected tab, status text, key, loading flag and name fields. Both
 * buttons launch network calls on a coroutine scope tied to the composition. A generated free key
 * is written into the key field and the dialog switches back to the key tab, so the user must
 * still press Activate. A successful activation saves the session, refreshes favourites, then
 * calls onActivated before onDismiss.
 */
package com.renmerix.music.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.google.gson.Gson
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.AndroidUserProfile
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.theme.MelodyCardSolid as melodyCardSolid
import com.renmerix.music.ui.theme.MelodyOnPrimary as melodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary
import kotlinx.coroutines.launch

/**
 * The caller controls visibility through isOpen. onDismiss runs both on the dialog's own dismiss
 * request and after a successful activation.
 */
@Composable
fun ActivationDialog(
    isOpen: Boolean,
    onDismiss: () -> Unit,
    onActivated: () -> Unit
) {
    // Returning before any remember call drops all state while the dialog is closed, so reopening
    // it starts on tab 0 with empty fields and no message.
    if (!isOpen) return

    // The same index drives TabRow and decides which form is composed below.
    var tab by remember { mutableStateOf(0) } // 0 = key, 1 = free
    // An empty string hides the message line. Any other text is shown as either success or error,
    // depending on the keyword check further down.
    var statusMsg by remember { mutableStateOf("") }
    var keyInput by remember { mutableStateOf("") }
    // Shared by both buttons: it disables them and swaps their labels until the request's finally
    // block clears it.
    var isLoading by remember { mutableStateOf(false) }

    var firstName by remember { mutableStateOf("") }
    var surname by remember { mutableStateOf("") }
    var mobile by remember { mutableStateOf("") }

    // This scope is cancelled when the dialog leaves composition, which also cancels any request
    // still running.
    val scope = rememberCoroutineScope()
    // Captured here because saveSession needs a Context and cannot read LocalContext inside the
    // coroutine.
    val context = LocalContext.current

    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(26.dp),
            colors = CardDefaults.cardColors(containerColor = melodyCardSolid)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // ── Header ──
                Text("Licence Key Activation", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text("12-character device sync key", color = Color(0xFFA1A1AA), fontSize = 12.sp, modifier = Modifier.padding(bottom = 16.dp))

                // ── Tabs ──
                TabRow(
                    selectedTabIndex = tab,
                    containerColor = Color(0xFF111116), // Neutral dark track 
                    contentColor = melodyPrimary,
                ) {
                    Tab(
                        selected = tab == 0,
                        onClick = { tab = 0; statusMsg = "" },
                        text = { Text("I have a Key") }
                    )
                    Tab(
                        selected = tab == 1,
                        onClick = { tab = 1; statusMsg = "" },
                        text = { Text("Get Free Key") }
                    )
                }

                // ── Messages ──
                Spacer(modifier = Modifier.height(16.dp))
                
                if (statusMsg.isNotEmpty()) {
                    // Success is judged by wording alone, ignoring case. "Key generated: ..." and
                    // any server text containing "success" appear as success; every other message
                    // uses the error colour.
                    val isSuccess = statusMsg.contains("success", true) || statusMsg.contains("generated", true)
                    Text(
                        statusMsg,
                        color = if (isSuccess) Color.White else Color(0xFFF87171),
                        fontSize = 12.sp,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                }

                // One colour set shared by every text field on both tabs.
                val textFieldColors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = melodyPrimary,
                    unfocusedBorderColor = Color(0x28FFFFFF),
                    focusedLabelColor = melodyPrimary,
                    unfocusedLabelColor = Color(0xFFA1A1AA)
                )

                // Only the selected tab's fields are composed. The other tab's values survive
                // because their state is remembered above this branch.
                if (tab == 0) {
                    // ── KEY TAB ──
                    OutlinedTextField(
                        value = keyInput,
                        onValueChange = { keyInput = it.uppercase() },
                        label = { Text("Enter 12-Char Key") },
                        modifier = Modifier.fillMaxWidth(),
                        colors = textFieldColors
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(
                        onClick = {
                            if (keyInput.isBlank()) return@Button
                            isLoading = true
                            scope.launch {
                                try {
                                    // The key is trimmed before sending. The device id comes from
                                    // ApiClient, and the device name is always the fixed string
                                    // shown.
                                    val res = ApiClient.service.activateKey(
                                        mapOf(
                                            "key" to keyInput.trim(),
                                            "device_id" to ApiClient.deviceId,
                                            "device_name" to "Android Phone"
                                        )
                                    )
                                    // Two conditions must hold: an HTTP success status, and a body
                                    // field "success" equal to Boolean true. A string "true" would
                                    // fall through to the failure branch.
                                    if (res.isSuccessful && res.body()?.get("success") == true) {
                                        val resData = res.body()!!
                                        val token = resData["token"] as? String
                                        val userMap = resData["user"] as? Map<String, Any>
                                        val userProfile = userMap?.let { 
                                            // Convert the raw map to a profile through JSON
                                            val gson = Gson()
                                            // Serialising the untyped map back to JSON and parsing
                                            // it with Gson turns it into AndroidUserProfile. If
                                            // "user" is missing or not a map, the profile stays
                                            // null.
                                            gson.fromJson(gson.toJson(it), AndroidUserProfile::class.java)
                                        }
                                        // The session is saved only when a token string is
                                        // present. Without one, the flow still reports success and
                                        // closes the dialog.
                                        if (token != null) {
                                            ApiClient.saveSession(context, token, userProfile)
                                        }
                                        // Runs after the session is saved, so the refresh happens
                                        // once the new session has been stored.
                                        MelodyPlayerManager.refreshFavourites()
                                        statusMsg = "Activated successfully!"
                                        // The activation callback fires before the dismiss
                                        // callback, so the caller sees activation first.
                                        onActivated()
                                        onDismiss()
                                    } else {
                                        // Shows the server's "message" when it is a string,
                                        // otherwise a generic failure. A non-success response
                                        // whose body cannot be read also lands here with the
                                        // generic text.
                                        statusMsg = res.body()?.get("message") as? String ?: "Activation failed"
                                    }
                                } catch (e: Exception) {
                                    // The exception's own message is shown directly, falling back
                                    // to "Network error" when it has none.
                                    statusMsg = e.message ?: "Network error"
                                } finally {
                                    // Runs on every path, including failures and exceptions, so
                                    // the button is always re-enabled.
                                    isLoading = false
                                }
                            }
                        },
                        enabled = !isLoading,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = melodyPrimary, contentColor = melodyOnPrimary),
                        shape = RoundedCornerShape(24.dp),
                    ) {
                        // The label shows progress while the key request is in flight.
                        Text(if (isLoading) "Activating..." else "Activate Device", fontWeight = FontWeight.Bold)
                    }
                } else {
                    // ── FREE TAB ──
                    OutlinedTextField(
                        value = firstName,
                        onValueChange = { firstName = it },
                        label = { Text("First Name") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        colors = textFieldColors
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = surname,
                        onValueChange = { surname = it },
                        label = { Text("Last Name") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        colors = textFieldColors
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = mobile,
                        onValueChange = { mobile = it },
                        label = { Text("WhatsApp") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        colors = textFieldColors
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(
                        onClick = {
                            if (firstName.isBlank() || surname.isBlank() || mobile.isBlank()) return@Button
                            isLoading = true
                            scope.launch {
                                try {
                                    // The request body carries trimmed values, so surrounding
                                    // spaces never reach the server.
                                    val res = ApiClient.service.getFreeKey(
                                        mapOf("first_name" to firstName.trim(), "surname" to surname.trim(), "mobile" to mobile.trim())
                                    )
                                    // The outcome depends only on whether the body contains a
                                    // string at data.formattedKey. Any other body shape yields
                                    // null and the generic failure message.
                                    val formattedKey = (res.body()?.get("data") as? Map<String, Any>)?.get("formattedKey") as? String
                                    if (formattedKey != null) {
                                        // The new key is prefilled and the dialog returns to the
                                        // key tab. The message contains "generated", so it is
                                        // shown in the success colour.
                                        keyInput = formattedKey
                                        tab = 0
                                        statusMsg = "Key generated: $formattedKey. Tap Activate!"
                                    } else {
                                        statusMsg = "Failed to generate key"
                                    }
                                } catch (e: Exception) {
                                    // Network and parsing exceptions are reported the same way as
                                    // on the key tab.
                                    statusMsg = e.message ?: "Network error"
                                } finally {
                                    isLoading = false
                                }
                            }
                        },
                        enabled = !isLoading,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = melodyPrimary, contentColor = melodyOnPrimary),
                        shape = RoundedCornerShape(24.dp),
                    ) {
                        // Mirrors the activation button, swapping its label while the free-key
                        // request runs.
                        Text(if (isLoading) "Generating..." else "Generate Free Key", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

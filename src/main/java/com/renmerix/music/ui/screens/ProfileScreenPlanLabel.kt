/*
 * Builds the small bold badge text for a user's plan in the primary colour.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renmerix.music.data.model.AndroidUserProfile
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary

@Composable
internal fun PlanLabel(user: AndroidUserProfile) {
    // Exact, case-sensitive comparison. Any other plan value gets the member label.
    val label = if (user.plan == "lifetime") "LIFETIME ACCESS" else "ACTIVE MEMBER"
    Text(
        text = label,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp),
        color = melodyPrimary,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp,
    )
}

package com.evsavel.everdialer.by.svhp.view.components

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Eight fallback colours; the name's hash picks one.
 */
private val avatarColors = listOf(
    Color(0xFF5C6BC0), Color(0xFF26A69A), Color(0xFFEF5350), Color(0xFFAB47BC),
    Color(0xFFFFA726), Color(0xFF42A5F5), Color(0xFF66BB6A), Color(0xFF8D6E63),
)

/** The contact photo in a circle, or the initials of up to two words on a colour picked from the name. */
@Composable
fun RivoAvatar(name: String, photoUri: String?, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Reloads when photoUri changes and decodes off the main thread. Any failure, such as a
    // missing file or refused access, leaves null, so the initials show.
    val photo by produceState<ImageBitmap?>(null, photoUri) {
        value = photoUri?.let { uri ->
            withContext(Dispatchers.IO) {
                runCatching {
                    context.contentResolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
                }.getOrNull()
            }
        }
    }
    Box(modifier.clip(CircleShape), contentAlignment = Alignment.Center) {
        val bitmap = photo
        if (bitmap != null) {
            Image(bitmap, name, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        } else {
            // floorMod keeps the index in 0..7 even for negative hash codes, where % would go
            // negative. The same name always gets the same colour.
            Box(Modifier.matchParentSize().background(avatarColors[Math.floorMod(name.hashCode(), avatarColors.size)]))
            // Splits on single spaces and drops blanks: "ann  lee" gives "AL". A blank name gives
            // no initials.
            val initials = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
            Text(initials, color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        }
    }
}

package com.evsavel.everdialer.by.svhp.view.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Shared menu look: 16 dp rounded corners on surfaceContainerHigh.
 */
@Composable
fun RivoDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        content = content,
    )
}

/** A null [modifier] (the positional callers pass one) means no modifier. */
@Composable
fun RivoDropdownMenuItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier? = null,
    leadingIcon: ImageVector? = null,
    iconColor: Color = Color.Unspecified,
    isDestructive: Boolean = false,
) {
    val error = MaterialTheme.colorScheme.error
    // Destructive items use the error colour for both text and icon, overriding iconColor.
    DropdownMenuItem(
        text = { Text(text, color = if (isDestructive) error else MaterialTheme.colorScheme.onSurface) },
        onClick = onClick,
        modifier = modifier ?: Modifier,
        leadingIcon = leadingIcon?.let { icon ->
            {
                // An unspecified iconColor falls back to onSurfaceVariant.
                Icon(icon, null, tint = if (isDestructive) error else iconColor.takeOrElse { MaterialTheme.colorScheme.onSurfaceVariant })
            }
        },
    )
}

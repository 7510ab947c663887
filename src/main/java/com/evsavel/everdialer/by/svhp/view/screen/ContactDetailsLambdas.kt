/*
 * Holds the contact details screen's icon, label and spacer content as composable lambdas in one
 * object. Because each is a val, the lambda is created once, and every caller gets the same
 * instance on every recomposition. The plain lambdas fill icon slots. The RowScope ones match the
 * content slot type of a Material3 button. The LazyItemScope one can only run as lazy list item
 * content.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ContactDetailsLambdas {
    
    /**
     * The auto-mirrored arrow flips to point the other way in right-to-left layouts.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }
    
    val editIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Edit,
            contentDescription = "Edit"
        )
    }
    
    val moreIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.MoreVert,
            contentDescription = "More"
        )
    }
    
    /**
     * Here and in callIcon, a null content description marks the icon as decorative, so
     * accessibility services skip it and the surrounding control must supply the spoken label.
     */
    val decorativeEditIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Edit,
            contentDescription = null
        )
    }
    
    val callIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Call,
            contentDescription = null
        )
    }
    
    val closeLabel: @Composable RowScope.() -> Unit = {
        Text("Close")
    }
    
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(100.dp))
    }
    
    val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Close")
    }
}

package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.ui.graphics.Color

// Call-log roles: today/incoming blue, missed red, outgoing green, call time orange.
internal val ColorBlue = Color(0xFF2196F3)
internal val ColorRed = Color(0xFFF44336)
internal val ColorGreen = Color(0xFF4CAF50)
internal val ColorOrange = Color(0xFFFF9800)

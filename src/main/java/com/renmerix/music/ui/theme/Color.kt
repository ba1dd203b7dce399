/*
 * Defines the app's dark palette as top-level ARGB constants and builds MelodyColorScheme, a
 * Material 3 dark scheme, from some of them. The high byte of each value is alpha. Hero tints and
 * genre colors are not part of the scheme, so they must be referenced by name.
 */
package com.renmerix.music.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color

// ── Couleurs principales ──
val MelodyPrimary = Color(0xFFA855F7)           // Violet principal
val MelodyPrimaryVariant = Color(0xFF9333EA)     // Violet foncé
val MelodyPrimaryLight = Color(0xFFC084FC)        // Violet clair
val MelodyPrimaryDark = Color(0xFF7E22CE)         // Violet profond
/**
 * Same RGB as MelodyPrimary with alpha 0x38 (56/255, about 22%), so it tints whatever lies
 * beneath.
 */
val MelodyPrimaryGlow = Color(0x38A855F7)         // Lueur accent
val MelodyOnPrimary = Color(0xFFFFFFFF)           // Texte sur primary

// ── Surfaces et fonds ──
val MelodyBg = Color(0xFF0B0B0F)                 // Fond principal
val MelodySurface = Color(0xFF15151C)              // Surface
val MelodyCard = Color(0xFF181820)                 // Cartes
/**
 * Alpha 0xF5 (245/255, about 96%) lets a trace of the background show through, and this value
 * becomes the scheme's surface.
 */
val MelodyCardSolid = Color(0xF517171E)            // Cartes quasi opaques
val MelodyCardHover = Color(0xFF22222C)            // Hover / pressed state
val MelodyCardActive = Color(0xFF282834)           // Active / selected state

// ── Effets de verre (Glassmorphism) ──
val MelodyGlassBorder = Color(0x1AFFFFFF)          // ~10% blanc
val MelodyGlassHighlight = Color(0x2BFFFFFF)        // ~17% blanc
val MelodyDockBg = Color(0xEE1A1A22)              // Fond dock (~93% opacité)

// ── Textes ──
val MelodyTextPrimary = Color(0xFFFFFFFF)          // Texte principal
val MelodyTextSecondary = Color(0xFF9A9AA6)        // Texte secondaire
val MelodyTextMuted = Color(0xFF646470)            // Texte atténué

// ── Divers ──
val MelodyDivider = Color(0x14FFFFFF)              // Séparateurs
val MelodyBorder = Color(0x1FFFFFFF)               // Bordures (~12%)

// ── Sémantique ──
val MelodyEmerald = Color(0xFFA855F7)              // Succès
/**
 * Both reuse MelodyPrimary's literal value rather than referencing it, so changing MelodyPrimary
 * alone leaves them unchanged.
 */
val MelodyHeart = Color(0xFFA855F7)                // Coeur
val MelodyOffline = Color(0xFFC084FC)               // Hors-ligne
val MelodyDestructive = Color(0xFFF87171)           // Suppression

// ── Teintes de hero ──
val HeroLilacStart = Color(0xFFD8B4FE)
/**
 * Each tint is a Start/End pair, so adding a tint means adding both constants.
 */
val HeroLilacEnd = Color(0xFFB382F5)
val HeroVioletStart = Color(0xFFC4B5FD)
val HeroVioletEnd = Color(0xFFA78BFA)
val HeroStoneStart = Color(0xFFE6DED4)
val HeroStoneEnd = Color(0xFFCBBBA9)
val HeroSlateStart = Color(0xFFCBD5E1)
val HeroSlateEnd = Color(0xFF9EB0C8)
val HeroRoseStart = Color(0xFFF2C1D6)
val HeroRoseEnd = Color(0xFFD796B4)

// ── Couleurs de genres/catégories ──
val GenrePop = Color(0xFF1A1A22)
/**
 * These are opaque near-blacks only a few steps apart, and GenreIndie equals MelodyCard exactly.
 */
val GenreHipHop = Color(0xFF20202A)
val GenreIndie = Color(0xFF181820)
val GenreRock = Color(0xFF22222C)
val GenreChill = Color(0xFF1C1C25)
val GenreDance = Color(0xFF24242F)
val GenreBollywood = Color(0xFF1B1B24)
val GenreRnb = Color(0xFF21212B)

/**
 * darkColorScheme fills every role not listed here with Material's dark defaults. Surface gets the
 * translucent MelodyCardSolid, while surfaceVariant gets the opaque MelodyCard.
 */
val MelodyColorScheme = darkColorScheme(
    primary = MelodyPrimary,
    onPrimary = MelodyOnPrimary,
    primaryContainer = MelodyPrimaryVariant,
    onPrimaryContainer = MelodyOnPrimary,
    background = MelodyBg,
    onBackground = MelodyTextPrimary,
    surface = MelodyCardSolid,
    onSurface = MelodyTextPrimary,
    surfaceVariant = MelodyCard,
    onSurfaceVariant = MelodyTextSecondary
)

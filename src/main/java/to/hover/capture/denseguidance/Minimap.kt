package to.hover.capture.denseguidance

/**
 * The minimap of one guidance result: its entries in the order the native side gave them.
 */
data class Minimap(val imageInfos: List<MinimapImageInfo>)

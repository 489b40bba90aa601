package ad.display

/**
 * The close button's type: the same codes and icons as the skip button's CloseButtonType.
 */
typealias CloseButtonType2 = CloseButtonType

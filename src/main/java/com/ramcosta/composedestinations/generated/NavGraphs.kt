/*
 * Exposes the root navigation graph under the name NavGraphs.root.
 */
package com.ramcosta.composedestinations.generated

import com.ramcosta.composedestinations.generated.navgraphs.RootNavGraph

object NavGraphs {
    val root = RootNavGraph
}

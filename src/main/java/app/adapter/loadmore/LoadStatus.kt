/*
 * The four states that LoadMoreView.convert renders for.
 */
package app.adapter.loadmore

enum class LoadStatus {
    Complete,
    Loading,
    Fail,
    End
}

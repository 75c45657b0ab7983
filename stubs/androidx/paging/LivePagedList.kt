// Stand-in for paging-runtime-ktx 2.1 (the registry serves paging-runtime 2.1.2 but not its -ktx
// artifact): the one extension the view models call, handed on to paging-runtime's builder.
package androidx.paging

import androidx.lifecycle.LiveData

fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(pageSize: Int): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, pageSize).build()

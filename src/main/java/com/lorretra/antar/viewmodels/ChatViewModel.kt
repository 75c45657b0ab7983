/*
 * Backs a chat screen that shows either one topic's top-level messages or one parent message's
 * thread, chosen by whether parentId is null. Reads run on IO coroutines and publish through
 * postValue into LiveData fields. Most writes go to the repository and then call fetchMessages
 * again, so the list is reloaded instead of patched. Onboarding events queue in pendingEvents and
 * become in-memory hint messages at the head of the next topic-level fetch. Replay mode passes the
 * loaded list to a ReplayManager that posts snapshots back into messages, while fetchGraph builds
 * a message tree for display.
 */
package com.lorretra.antar.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.toLiveData
import com.lorretra.antar.data.Attachment
import com.lorretra.antar.data.AttachmentType
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.data.MessageWithAttachment
import com.lorretra.antar.data.OnboardingEventType
import com.lorretra.antar.data.OnboardingFeatures
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.SessionType
import com.lorretra.antar.data.Topic
import com.lorretra.antar.data.TopicPersonaCrossRef
import com.lorretra.antar.utilities.EventProvider
import com.lorretra.antar.utilities.EventProvider.Event
import com.lorretra.antar.utilities.PreferenceHelper
import de.blox.graphview.Graph
import de.blox.graphview.Node
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * topicId and parentId stay fixed for the whole ViewModel. fetchData, fetchReplayData,
 * deleteMessage and fetchGraph apply !! to topicId, so those calls need a topic id even in thread
 * view.
 */
class ChatViewModel(
    private val repository: MessageRepository,
    val topicId: String?,
    val parentId: String?
) : ViewModel() {
    /**
     * Set only when init finds the topic; updateTitle checks isInitialized before it reads this
     * field.
     */
    private lateinit var topic: Topic
    /**
     * Set only when init finds the parent message; updateTitle copies it in thread view.
     */
    private lateinit var parentMessage: Message
    val graphLiveData = MutableLiveData<Graph>()
    val messages = MutableLiveData<List<MessageWithAttachment>>()
    val personas = MutableLiveData<List<Persona>>()
    val title = MutableLiveData<String>()
    val date = MutableLiveData<Date>()
    /**
     * Created on the first fetchReplayMessages call; later calls reuse it through lastState(), and
     * the replay controls do nothing while it is null.
     */
    var replayManager: ReplayManager? = null
    /**
     * Read by fetchMessages to choose the sort order, so fetchData assigns it before fetching.
     */
    var sessionType = SessionType.USER
    // Events arrive on the main thread while a fetch reads the list on an IO thread; each read
    // walks its own snapshot.
    private val pendingEvents = CopyOnWriteArrayList<Event>()
    /**
     * Keeps the hint messages that a later event should delete, keyed by that event; only the
     * PERSONA_SELECTED entry is removed in this class.
     */
    private val notificationMessages = mutableMapOf<OnboardingEventType, Message>()

    /**
     * Loads the topic and parent message into the lateinit fields in the background, so they may
     * still be unset when other methods run.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            topicId?.let {
                val fetchedTopic = repository.getTopic(it)
                if (fetchedTopic != null) {
                    topic = fetchedTopic
                }
            }

            if (parentId != null) {
                val fetchedMessage = repository.getMessage(parentId)
                if (fetchedMessage != null) {
                    parentMessage = fetchedMessage
                }
                // The preference flag is set right after posting, so FIRST_THREAD_CREATED is sent
                // at most once for all later thread views that see the flag.
                if(!PreferenceHelper.getBoolean(OnboardingFeatures.CREATE_THREAD.name, false)) {
                    EventProvider.post(
                        OnboardingEventType.FIRST_THREAD_CREATED, parentId
                    )
                    PreferenceHelper.putBoolean(OnboardingFeatures.CREATE_THREAD.name, true)
                }

            }
        }
    }

    /**
     * Starts three separate coroutines, so title, messages and personas can arrive in any order.
     */
    fun fetchData(pSessionType: SessionType) {
        sessionType = pSessionType
        fetchMessages(topicId, parentId)
        fetchTitle(topicId, parentId)
        fetchPersonas(topicId!!)
    }

    /**
     * Matches fetchData except that messages come through the replay path and sessionType stays
     * unchanged.
     */
    fun fetchReplayData() {
        fetchReplayMessages(topicId, parentId)
        fetchTitle(topicId, parentId)
        fetchPersonas(topicId!!)
    }

    fun fetchMessages(topicId: String?, parentId: String?) {
        // USER sessions request descending order. Graph building passes false, and
        // replay uses the repository defaults.
        val sortDescending = sessionType == SessionType.USER
        viewModelScope.launch(Dispatchers.IO) {
            val messageList = mutableListOf<MessageWithAttachment>()
            // Hints from pending events are merged only in topic view; thread view shows
            // repository messages only.
            if (parentId == null) {
                topicId?.let {
                    messageList.addAll(repository.getAllMessagesForTopic(topicId, sortDescending))
                    // Index 0 puts the hints before all stored messages; for example, three stored
                    // messages plus a pending FIRST_MESSAGE_CREATED give four entries with the
                    // hint first.
                    messageList.addAll(0, getMessagesFromPendingEvents())
                    messages.postValue(messageList)
                }
            } else {
                messageList.addAll(repository.getAllMessagesForParent(parentId, sortDescending))
                messages.postValue(messageList)
            }
        }
    }

    /**
     * Marks each unconsumed event as consumed while turning it into hints, so an event produces
     * hints on only one fetch and later fetches skip it. The hints are built here with type
     * "NOTIFICATION" and are not written to the repository in this method.
     */
    private fun getMessagesFromPendingEvents(): List<MessageWithAttachment> {
        val list = mutableListOf<MessageWithAttachment>()
        pendingEvents.forEach {
            if (!it.isConsumed) {
                it.setConsumed()
                when(it.type) {
                    OnboardingEventType.FIRST_SESSION_CREATED -> {
                        var message = Message(content =
                            "What's on your mind? Add a Session Title. \n Tap the date on top to edit.", time = Date(), type = "NOTIFICATION")
                        list.add(MessageWithAttachment(message, listOf(), listOf()))
                        // Stored under SESSION_TITLE_EDITED so that event can find and delete this
                        // specific hint.
                        notificationMessages.put(OnboardingEventType.SESSION_TITLE_EDITED, message)
                        message = Message(content =
                            "Add Persona by tapping (+) on the persona bar below. \n Embody that perspective and post your thoughts.", time = Date(), type = "NOTIFICATION")
                        list.add(MessageWithAttachment(message, listOf(), listOf()))
                        // handleEventBus deletes this hint when a persona is chosen.
                        notificationMessages.put(OnboardingEventType.PERSONA_SELECTED, message)
                    }
                    OnboardingEventType.PERSONA_SELECTED -> {
                        var message = Message(content = "Long press on a Persona to edit or remove.", time = Date(), type = "NOTIFICATION")
                        list.add(MessageWithAttachment(message, listOf(), listOf()))
                        message = Message(content = "Post a thought or feeling that's on your mind.", time = Date(), type = "NOTIFICATION")
                        list.add(MessageWithAttachment(message, listOf(), listOf()))
                        message = Message(content = "Switch Personas to adopt different perspectives.", time = Date(), type = "NOTIFICATION")
                        list.add(MessageWithAttachment(message, listOf(), listOf()))
                    }
                    OnboardingEventType.FIRST_MESSAGE_CREATED -> {
                        val message = Message(content =
                            "Tap on Message to view details : \n - Change Persona \n - Start new Thread", time = Date(), type = "NOTIFICATION")
                        list.add(MessageWithAttachment(message, listOf(), listOf()))
                    }
                    OnboardingEventType.FIRST_THREAD_CREATED -> {
                        val message = Message(content =
                            "Visualize the hierarchy by tapping on the block icon on top right.", time = Date(), type = "NOTIFICATION")
                        list.add(MessageWithAttachment(message, listOf(), listOf()))
                    }
                    else -> {}
                }
            }
        }
        return list
    }

    /**
     * Ignores events that are already consumed. PERSONA_SELECTED, FIRST_MESSAGE_CREATED and
     * FIRST_THREAD_CREATED clear the queue first, so only the newest of those stays pending; other
     * types are added to whatever is already queued.
     */
    fun handleEventBus(event: Event) {
        if (!event.isConsumed) {
            if (event.type == OnboardingEventType.PERSONA_SELECTED) {
                val hintMessage = notificationMessages[OnboardingEventType.PERSONA_SELECTED]
                if (hintMessage != null) {
                    // deleteMessage starts its own re-fetch on another coroutine.
                    deleteMessage(hintMessage)
                    notificationMessages.remove(OnboardingEventType.PERSONA_SELECTED)
                }
                pendingEvents.clear()
            }
            if (event.type == OnboardingEventType.FIRST_MESSAGE_CREATED) {
                pendingEvents.clear()
            }
            if (event.type == OnboardingEventType.FIRST_THREAD_CREATED) {
                pendingEvents.clear()
            }
            // The event becomes hints only on the next fetchMessages call, not here.
            pendingEvents.add(event)
        }
    }

    /**
     * A parent id takes precedence over the topic id, and both calls use the repository's default
     * sort. If a manager already exists, the newly loaded list is discarded and lastState() is
     * called instead.
     */
    fun fetchReplayMessages(topicId: String?, parentId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val messageList = mutableListOf<MessageWithAttachment>()
            if (parentId != null) {
                messageList.addAll(repository.getAllMessagesForParent(parentId))
            } else if (topicId != null) {
                messageList.addAll(repository.getAllMessagesForTopic(topicId))
            }
            replayManager?.let {
                it.lastState()
            } ?: run {
                replayManager = ReplayManager(messageList, object : ReplayManager.ReplayObserver {
                    override fun onMessageReceived(messageList: List<MessageWithAttachment>) {
                        messages.postValue(messageList)
                    }

                    // An empty list is posted when replay finishes.
                    override fun onMessagesEnd() {
                        messages.postValue(listOf())
                    }
                })
                replayManager?.beginTimer()
            }
        }


    }

    /**
     * The parent message's content and time take precedence; return@launch skips the topic lookup.
     * The topic is used only when parentId is null or the parent message is not found.
     */
    fun fetchTitle(topicId: String?, parentId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            parentId?.let {
                val fetchedMessage = repository.getMessage(it)
                if (fetchedMessage != null) {
                    title.postValue(fetchedMessage.content)
                    date.postValue(fetchedMessage.time)
                    return@launch
                }
            }

            topicId?.let {
                val fetchedTopic = repository.getTopic(it)
                if (fetchedTopic != null) {
                    title.postValue(fetchedTopic.name)
                    date.postValue(fetchedTopic.time)
                }
            }
        }
    }

    fun fetchPersonas(topicId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            personas.postValue(repository.getTopicWithPersonas(topicId).personas)
        }
    }

    /**
     * A persona attachment is added only when personaId is non-null; the nested fetchMessages
     * reloads the list after the insert.
     */
    fun createMessage(message: Message, topicId: String, personaId: String?, parentId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val attachments = mutableListOf<Attachment>()
            if (personaId != null) {
                attachments.add(Attachment(refId = personaId, type = AttachmentType.PERSONA))
            }
            repository.createMessage(message, topicId, attachments, parentId)
            fetchMessages(topicId, parentId)
        }
    }

    /**
     * The image attachment always comes first and the persona second. Unlike createMessage, this
     * method does not re-fetch, so the list updates only on a later fetch.
     */
    fun createMessageWithFile(
        message: Message,
        topicId: String,
        personaId: String?,
        parentId: String?,
        filePath: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            var attachments = mutableListOf<Attachment>()
            attachments.add(Attachment(data = filePath, type = AttachmentType.IMAGE))
            if (personaId != null) {
                attachments.add(Attachment(refId = personaId, type = AttachmentType.PERSONA))
            }
            repository.createMessage(message, topicId, attachments, parentId)
        }
    }

    /**
     * Creates a new message whose MESSAGE attachment refers to the given message by id; the
     * referenced message itself is not changed.
     */
    fun attachMessage(
        messageContent: String,
        message: Message,
        topicId: String,
        parentId: String?,
        personaId: String?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val attachments = mutableListOf<Attachment>()
            attachments.add(Attachment(refId = message.id, type = AttachmentType.MESSAGE))
            if (personaId != null) {
                attachments.add(Attachment(refId = personaId, type = AttachmentType.PERSONA))
            }
            repository.createMessage(
                Message(content = messageContent, time = Date()),
                topicId,
                attachments,
                parentId
            )
            fetchMessages(topicId, parentId)
        }
    }

    /**
     * Re-fetches with the ViewModel's own topicId and parentId, not with ids from the message.
     */
    fun deleteMessage(message: Message) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteMessage(message, topicId!!, parentId)
            fetchMessages(topicId, parentId)
        }
    }

    fun updateMessage(message: Message) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updateMessage(message)
            fetchMessages(topicId, parentId)
        }
    }

    fun updateMessagePersona(message: MessageWithAttachment, personaId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updateMessagePersona(message, personaId)
            fetchMessages(topicId, parentId)
        }
    }

    /**
     * Same write as updateMessage but without the re-fetch, so messages is not posted again.
     */
    fun updateMessageSilent(message: Message) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updateMessage(message)
        }
    }

    /**
     * In thread view the new title replaces the parent message's content, and a blank title is
     * accepted there. In topic view the write needs the topic from init and a non-blank title, and
     * the topic's time is also reset to now.
     */
    fun updateTitle(title: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (parentId != null) {
                parentMessage = parentMessage.copy(content = title)
                repository.updateMessage(parentMessage)
            } else if (topicId != null && this@ChatViewModel::topic.isInitialized) {
                if (title.isBlank()) return@launch
                topic = topic.copy(name = title, time = Date())
                repository.updateTopic(topic)
            }
        }
    }

    /**
     * Reloads personas after removal so the persona bar matches the repository.
     */
    fun detachPersona(topicId: String?, personaId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.removePersona(topicId!!, personaId)
            fetchPersonas(topicId)
        }
    }

    /**
     * The root node shows the topic's name, or the title argument if the topic is not found. In
     * thread view, each ancestor from getAllParents is linked under the previous node, so the list
     * order becomes the path from the root down to the thread.
     */
    fun fetchGraph(topicId: String?, parentId: String?, title: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val mGraph = Graph()
            val data = repository.getTopic(topicId!!)
            val mRoot = Node(data?.name ?: title)
            if (parentId == null) {
                val topLevelList = repository.getAllMessagesForTopic(topicId, false)
                // With no top-level messages, no edge would add the root, so it is added on its
                // own.
                if (topLevelList.isEmpty()) mGraph.addNode(mRoot)
                constructGraph(topLevelList, mGraph, mRoot)
            } else {
                val messageList = repository.getAllMessagesForParent(parentId, false)
                var root = mRoot
                val parents = repository.getAllParents(parentId)
                for (parent in parents) {
                    val message = Node(parent)
                    mGraph.addEdge(root, message)
                    root = message
                }

                constructGraph(messageList, mGraph, root)
            }
            graphLiveData.postValue(mGraph)
        }

    }

    /**
     * Does a breadth-first pass with one repository query per message, leaves included, and stores
     * each message's child list by id. It then adds edges recursively from that map. For example,
     * if A has children B and C, and B has child D, the queries run in the order A, B, C, D, and
     * the edges are root–A, A–B, B–D, A–C.
     */
    private suspend fun constructGraph(messages: List<MessageWithAttachment>, mGraph: Graph, mRoot: Node) {
        // Load the children of every descendant first, then build the tree from the collected map
        val messageMap = mutableMapOf<String, List<MessageWithAttachment>>()
        // LinkedHashSet keeps insertion order, so first() takes the oldest entry, and it drops
        // entries that are equal to ones still queued.
        val queue = LinkedHashSet<MessageWithAttachment>()
        queue.addAll(messages)
        while (queue.isNotEmpty()) {
            val message = queue.first()
            queue.remove(message)
            val childMessages = repository.getAllMessagesForParent(message.message.id, false)
            queue.addAll(childMessages)
            messageMap[message.message.id] = childMessages
        }
        messages.forEach { message ->
            val childMessage = Node(message)
            mGraph.addEdge(mRoot, childMessage)
            addChildren(mGraph, message, childMessage, messageMap)
        }
    }

    /**
     * Recursion depth equals thread depth; a message with no entry in the map adds no children.
     */
    private fun addChildren(
        mGraph: Graph,
        message: MessageWithAttachment,
        childMessage: Node,
        messageMap: MutableMap<String, List<MessageWithAttachment>>
    ) {
        messageMap[message.message.id]?.forEach { childChildMessageWithAttachment ->
            val childChildMessage = Node(childChildMessageWithAttachment)
            mGraph.addEdge(childMessage, childChildMessage)
            addChildren(mGraph, childChildMessageWithAttachment, childChildMessage, messageMap)
        }
    }

    /**
     * Each replay control does nothing until fetchReplayMessages has created the manager.
     */
    fun pauseReplay() {
        replayManager?.pause()
    }

    fun resumeReplay() {
        replayManager?.resume()
    }

    fun nextMessageInReplay() {
        replayManager?.next()
    }

    fun restartReplay() {
        replayManager?.restart()
    }

    /**
     * Returns the topic at once while the writes run in the background, so the caller may use it
     * before it is stored. The join row and the seed message both use newTopic.id as it was when
     * constructed. The seed message has empty content and attaches the source message and its
     * persona.
     */
    fun createTopicFromMessage(messageWithAttachment: MessageWithAttachment): Topic {
        var newTopic = Topic(name = messageWithAttachment.message.content, description = "", time = Date(), isDeleted = false, version = 0)

        viewModelScope.launch(Dispatchers.IO){
            repository.createTopic(newTopic)
            messageWithAttachment.persona?.let {
                repository.createTopicPersonaJoin(TopicPersonaCrossRef(newTopic.id, it.id))
            }
            var attachments = mutableListOf<Attachment>()
            attachments.add(Attachment(refId = messageWithAttachment.message.id, type = AttachmentType.MESSAGE))
            messageWithAttachment.persona?.let{
                attachments.add(Attachment(refId = it.id, type = AttachmentType.PERSONA))
            }
            repository.createMessage(Message(content = "", time = Date()), newTopic.id, attachments, null)
        }
        return newTopic
    }

    val searchEntry = MutableLiveData<String>()
    var searchTerm: String = ""
    /**
     * Each new searchEntry value replaces the previous search. Double quotes are removed and "*"
     * is appended, so 'say "hi"' becomes 'say hi*'. Results are paged with a page size of 25.
     */
    val resultMessages = Transformations.switchMap(searchEntry) {
        searchTerm = "$it*".replace("\"", "")
        repository.searchMessage(searchTerm).toLiveData(25)
    }

}

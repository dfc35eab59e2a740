package jeus.jms.server.persistent;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.jms.common.logger.JMSLogger;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedLong;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

/**
 * Manage records in memory map in order to manage entities and their relations.
 */
abstract class CommonArchive {
  static final int MSG_BUFFER_SIZE = 1024;
  static final int DEST_BUFFER_SIZE = 512;
  static final int SUBS_BUFFER_SIZE = 512;
  static final int TX_BUFFER_SIZE = 128;

  /** Unique id for entity in this archive */
  final SynchronizedLong sequencer;
  /**
   * a set of entities which has all the entity's subjects as a key that should
   * be unique
   *
   * @see jeus.jms.server.persistent.CommonArchive#createTargetID(byte)
   */
  final Map entities;
  /** a set of relations */
  final Map relations;
  /**
   * Local reference of storage is used to execute storage-dependent sync
   * operation.
   */
  final AbstractStorage storage;
  private JeusLogger logger = JMSLogger.getLogger(CommonArchive.class);

  /**
   * Constructor with storage to create archive for JMS server.
   *
   * @param storage reference for I/O operation
   * @throws Exception if error occurred while initializing storage
   */
  CommonArchive(AbstractStorage storage) throws Exception {
    this.storage = storage;

    // Plain maps guarded by this class's synchronized methods. Relations keep insertion order when
    // iterated.
    entities = new HashMap();
    relations = new LinkedHashMap();
    sequencer = new SynchronizedLong(0L);
  }

  /**
   * Adds an entity into archive. A previous entry with the same subject is
   * replaced and removed.
   *
   * @param subject identifier of entity, inside of which the subject of the
   *                entity is wrapped
   * @param entity  a managed entity
   * @return always true
   */
  synchronized boolean addEntity(EntityID subject, Record entity) {
    if (logger.isLoggable(JeusLevel.DEV)) {
      logger.debug(new StringBuffer().append(" -- [CommonArchive/addEntity] ").append(subject).toString());
    }

    // Only one record per subject stays live: a replaced record is removed. The method returns
    // true unconditionally.
    Record pred = (Record) entities.put(subject, entity);
    if (pred != null) {
      pred.remove();
    }
    return true;
  }

  /**
   * Adds a relation into archive when its subject entity is present and valid.
   *
   * @param relation identifier of relation
   * @param target   managed target relation
   * @return true if the relation is added, or false if its subject entity is
   *         missing or invalid
   */
  synchronized boolean addRelation(RelationID relation, Record target) {
    // A relation is kept only while its subject entity is present and valid; the target is then
    // bound to that entity.
    Record entity = (Record) entities.get(relation.getSubject());
    if (entity != null && entity.valid()) {
      target.setEntity(entity);

      // The id is both key and value, so a lookup with an equal id returns the stored instance.
      relations.put(relation, relation);
      return true;
    }
    if (logger.isLoggable(JeusLevel.DEV)) {
      logger.debug(new StringBuffer().append(" -- [CommonArchive/addRelation] ").append(target).append(" is invalidated").toString());
    }

    // On failure, any relation already stored under an equal id is dropped as well.
    relations.remove(relation);

    return false;
  }

  /**
   * Adds composite entity and relation which consists of, into archive.
   *
   * @param relation  identifier of relation
   * @param composite entity composed of subject entity and relation record
   */
  synchronized void addComposite(RelationID relation, Record composite) {
    if (logger.isLoggable(JeusLevel.DEV)) {
      logger.debug(new StringBuffer().append(" -- [CommonArchive/addComposite] ").append(relation).toString());
    }

    // addEntity re-enters this object's lock. The relation is stored without the validity check
    // that addRelation applies.
    addEntity(relation.getSubject(), composite);
    relations.put(relation, relation);
  }

  /**
   * Removes an entity from archive and binds the removed entity to the given
   * record.
   *
   * @param subject identifier of entity, inside of which the subject of the
   *                entity is wrapped
   * @param entity  record to delete
   * @return true if the entity is in archive and valid, or false otherwise
   */
  synchronized boolean removeEntity(EntityID subject, Record entity) {
    // The entry leaves the map even when invalid; remove() is called only on a valid record.
    Record exist = (Record) entities.remove(subject);
    if (exist != null && exist.valid()) {
      // Binds the existing record before removing it, so the deleting record refers to it.
      entity.setEntity(exist);
      exist.remove();
    } else {
      if (logger.isLoggable(JeusLevel.DEV)) {
        logger.debug(new StringBuffer().append(" -- [CommonArchive/removeEntity] ").append(entity).append(" is invalidated").toString());
      }

      return false;
    }
    return true;
  }

  /**
   * Removes an entity from archive and removes its record if it is valid.
   *
   * @param subject identifier of entity, inside of which the subject of the
   *                entity is wrapped
   */
  synchronized void removeEntity(EntityID subject) {
    Record exist = (Record) entities.remove(subject);
    if (exist != null && exist.valid()) {
      if (logger.isLoggable(JeusLevel.DEV)) {
        logger.debug(new StringBuffer().append(" -- [CommonArchive/removeEntity] ").append(exist).toString());
      }
      exist.remove();
    }
  }

  /**
   * Removes a relation from archive and binds its subject entity to the given
   * record when the entity is present and valid.
   *
   * @param relation identifier of relation
   * @param target   record to delete
   * @return true if the subject entity is in archive and valid, or false
   *         otherwise
   */
  synchronized boolean removeRelation(RelationID relation, Record target) {
    // The relation is dropped whatever happens next. The subject entity stays in entities.
    relations.remove(relation);
    Record entity = (Record) entities.get(relation.getSubject());
    if (entity != null && entity.valid()) {
      target.setEntity(entity);
    } else {
      if (logger.isLoggable(JeusLevel.DEV)) {
        logger.debug(new StringBuffer().append(" -- [CommonArchive/removeRelation] ").append(target).append(" is invalidated").toString());
      }

      return false;
    }
    return true;
  }

  /**
   * Removes composite entity and relation which consists of, from archive.
   *
   * @param relation    identifier of relation
   * @param compositeID composite record composed of subject entity and
   *                    relation record
   * @return true if the subject entity is in archive and valid, or false
   *         otherwise
   */
  synchronized boolean removeComposite(RelationID relation, Record compositeID) {
    // The relation and its subject entity leave both maps whatever the result.
    relations.remove(relation);
    Record exist = (Record) entities.remove(relation.getSubject());
    if (exist != null && exist.valid()) {
      compositeID.setEntity(exist);
      exist.remove();
    } else {
      if (logger.isLoggable(JeusLevel.DEV)) {
        logger.debug(new StringBuffer().append(" -- [CommonArchive/removeComposite] ").append(relation).append(" is invalidated").toString());
      }

      return false;
    }
    return true;
  }

  /**
   * Returns an entity record from archive by subject.
   *
   * @param subject identifier of entity, inside of which the subject of the
   *                entity is wrapped
   * @return entity
   */
  synchronized Record getEntityRecord(EntityID subject) {
    return (Record) entities.get(subject);
  }

  /**
   * Creates entity id of specified type, from the sequencer.
   *
   * @param kind type of entity to be identified
   * @return sequential entity
   */
  EntityID createTargetID(byte kind) {
    // Not synchronized; uniqueness rests on the sequencer. All kinds share one counter, so numbers
    // never repeat across kinds.
    return new EntityID(kind, sequencer.increment());
  }

  /**
   * Creates entity id of specified type and sub-type, from the sequencer
   *
   * @param kind    type of entity to be identified
   * @param subkind sub-type of entity to be identified
   * @return sequential entity
   */
  EntityID createTargetID(byte kind, byte subkind) {
    return new EntityID(kind, subkind, sequencer.increment());
  }

  /**
   * Calls {@link AbstractStorage#sync(long)} with the given access time.
   *
   * @param accessTime access time passed to the storage
   * @return true if sync succeeded
   */
  public boolean sync(long accessTime) {
    // An IOException is logged and reported as false instead of being thrown.
    try {
      this.storage.sync(accessTime);
      return true;
    } catch (IOException ioe) {
      logger.directLog(ioe);
    }
    return false;
  }

  /**
   * Calls {@link AbstractStorage#sync()} to synchronize.
   *
   * @return true if sync succeeded
   */
  public boolean sync() {
    try {
      this.storage.sync();
      return true;
    } catch (IOException ioe) {
      logger.directLog(ioe);
    }
    return false;
  }

  /**
   * Closes all this storage properly.
   */
  public void shutdown() {
    // Only relations are cleared; entities are left as they are.
    synchronized (this) {
      relations.clear();
    }
    storage.shutdown();
  }

  /**
   * Replays recovered records into the maps and deletes any record that cannot be matched to a
   * live entity.
   */
  protected abstract class DefaultRecoveryListener implements RecoveryListener {
    /**
     * Adds the recovered relation record to archive. If it cannot be added, it
     * is removed.
     *
     * @param relation record for relation
     * @throws Exception reserved for specific exception
     * @see jeus.jms.server.persistent.CommonArchive#addRelation(RelationID,Record)
     * @see jeus.jms.server.persistent.RecoveryListener#relationAdded(jeus.jms.server.persistent.Record)
     */
    public void relationAdded(Record relation)
        throws Exception {
      if (!addRelation(relation.relationID(), relation)) {
        relation.remove();
      }
    }

    /**
     * Removes the recovered relation record from archive. If it cannot be
     * removed from archive, the record itself is removed.
     *
     * @param relation record for relation
     * @throws Exception reserved for specific exception
     * @see jeus.jms.server.persistent.CommonArchive#removeRelation(RelationID,Record)
     * @see jeus.jms.server.persistent.RecoveryListener#relationRemoved(jeus.jms.server.persistent.Record)
     */
    public void relationRemoved(Record relation)
        throws Exception {
      if (!removeRelation(relation.relationID(), relation)) {
        relation.remove();
      }
    }

    /**
     * Adds the recovered entity record to archive. If it cannot be added, it is
     * removed.
     *
     * @param entity record for entity
     * @throws Exception reserved for specific exception
     * @see jeus.jms.server.persistent.CommonArchive#addEntity(EntityID,Record)
     * @see jeus.jms.server.persistent.RecoveryListener#entityAdded(jeus.jms.server.persistent.Record)
     */
    public void entityAdded(Record entity) throws Exception {
      if (!addEntity(entity.getSubject(), entity)) {
        entity.remove();
      }
    }

    /**
     * Removes the recovered entity record from archive. If it cannot be removed
     * from archive, the record itself is removed.
     *
     * @param entity record for entity
     * @throws Exception reserved for specific exception
     * @see jeus.jms.server.persistent.CommonArchive#removeEntity(EntityID,Record)
     * @see jeus.jms.server.persistent.RecoveryListener#entityRemoved(jeus.jms.server.persistent.Record)
     */
    public void entityRemoved(Record entity) throws Exception {
      if (!removeEntity(entity.getSubject(), entity)) {
        entity.remove();
      }
    }

    /**
     * Adds the recovered composite record to archive as both entity and
     * relation.
     *
     * @param composite composite record consists of entity and relation
     * @throws Exception reserved for specific exception
     * @see jeus.jms.server.persistent.RecoveryListener#compositeAdded(jeus.jms.server.persistent.Record)
     */
    public void compositeAdded(Record composite) throws Exception {
      // The entity goes first because relationAdded looks up the subject in entities and deletes
      // the record if it is absent.
      entityAdded(composite);
      relationAdded(composite);
    }

    /**
     * Removes the recovered composite record from archive. If it cannot be
     * removed from archive, the record itself is removed.
     *
     * @param composite composite record consists of entity and relation
     * @throws Exception reserved for specific exception
     * @see jeus.jms.server.persistent.CommonArchive#removeComposite(RelationID,Record)
     * @see jeus.jms.server.persistent.RecoveryListener#compositeRemoved(jeus.jms.server.persistent.Record)
     */
    public void compositeRemoved(Record composite) throws Exception {
      if (!removeComposite(composite.relationID(), composite)) {
        composite.remove();
      }
    }
  }
}

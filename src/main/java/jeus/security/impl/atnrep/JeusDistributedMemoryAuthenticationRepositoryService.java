package jeus.security.impl.atnrep;

/**
 * The distributed memory authentication repository under the name the custom database realm
 * builds on; see {@link DistributedMemoryAuthenticationRepositoryService}.
 */
@Deprecated
public class JeusDistributedMemoryAuthenticationRepositoryService extends DistributedMemoryAuthenticationRepositoryService {
}

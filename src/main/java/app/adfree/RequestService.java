package app.adfree;

/**
 * Service a RequestRunner runs against; declares no members.
 */
public interface RequestService {
}

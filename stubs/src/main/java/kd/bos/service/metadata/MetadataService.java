// Stand-in for the host's MetadataService: the metadata that a client form is rendered from.
package kd.bos.service.metadata;

public interface MetadataService {

    String loadClientFormMeta(String formNumber);
}
